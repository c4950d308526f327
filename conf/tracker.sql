create table if not exists tul(seqno bigint, curtime timestamp, userid varchar(50), site varchar(20),
  progid varchar(50), action varchar(20), remark varchar(200));
create table if not exists jinout(logseqno bigint auto_increment primary key, userid varchar(50), site varchar(20),
  logintime timestamp, logouttime timestamp, address varchar(50), session varchar(100), kicker varchar(50), kicktime timestamp);
