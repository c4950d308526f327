create table if not exists tas(mktid varchar(20) not null, share varchar(20) not null,
  bond varchar(20), value decimal(16,2), primary key(mktid, share));
