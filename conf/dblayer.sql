create table if not exists tprg(progtype varchar(2), progid varchar(20) primary key, systems varchar(2));
merge into tprg key(progid) values('E','tfse001','F'),('E','tfse002','F'),('X','tfse003','F');
create table if not exists lms(keyid varchar(64), curtime bigint, trxtime bigint, edittime timestamp,
  owner varchar(30), process varchar(30), contents varchar(4000));
create table if not exists ltson(logsysdate timestamp, logeditdate date, loguserid varchar(20), logprogname varchar(20),
  logaction char(1), logseqno int, logoldflag char(1), loguserbranch varchar(10),
  field1 varchar(10), field2 varchar(10), field3 varchar(10));
create table if not exists xml(category varchar(50), node int, parent int, tag varchar(100), attribute varchar(100),
  content varchar(4000));
