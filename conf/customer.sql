create table if not exists customer(customer varchar(20) not null, custcode varchar(20), ttitle varchar(20),
  tname varchar(50), tsurname varchar(50), custacct varchar(20), custtype varchar(10), branch varchar(10),
  language varchar(10), morefield varchar(100), primary key(customer));
