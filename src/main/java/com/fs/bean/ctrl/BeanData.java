/*
 * A database-backed bean that runs actions and enquiries and holds lists of related beans. execute
 * and validate read the action code from the GlobalBean given to init and route to the matching
 * insert, update, delete, retrieve, verify, collect or process method, after registering this bean
 * with any ConnectionAdapter. createEnquiry either reuses a statement configured for the class,
 * section and data source or builds a select from the result-set metadata. In both cases the
 * statement is bound so that running it calls executeEnquiry, which refills beanlist with one bean
 * per row. members, elements and masters show values under the lower-cased names kept in maphat,
 * and the logging methods write record images through DBLog using the user, branch, program and
 * dates taken from the global bean.
 */
package com.fs.bean.ctrl;

import com.fs.bean.gener.BeanMetaData;
import com.fs.bean.gener.BeanSchema;
import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.misc.ConnectionAdapter;
import com.fs.bean.misc.DBCounter;
import com.fs.bean.misc.DBLog;
import com.fs.bean.misc.EnquiryStatement;
import com.fs.bean.misc.ExecuteStatement;
import com.fs.bean.misc.KnEnquiry;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.misc.QueryFactory;
import com.fs.bean.misc.Trace;
import com.fs.bean.misc.TraceInterface;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalConfig;
import com.fs.interfaces.RelatableInterface;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class BeanData extends BeanDataProcess 
                      implements BeanDataInterface,TraceInterface{
    /**
     * User name copied from the global bean in init; getInfo returns it, or an empty string when
     * unset.
     */
    private String accessor=null;
    /**
     * Filter text that the createEnquiry overloads without a filter argument append after the
     * table name.
     */
    private String enquiryfilters=null;
    /**
     * Related beans registered through neighbors(), kept free of equal duplicates; getNeighbors
     * returns a copy as an array.
     */
    private Vector <BeanDataInterface> neighbors=null;
    /**
     * Child rows: executeEnquiry refills it with one bean per result row, and add, addAll, remove,
     * removeAt and removeAlls work on it. It is created lazily, so it is null until the first add.
     */
    protected Vector <BeanData> beanlist=null;
    /**
     * Request context set by init; it supplies the action code, user, branch, program and dates,
     * and execute and validate do nothing without it.
     */
    protected GlobalBean global=null;
    /**
     * List taken from the schema in obtain, or created lazily by list(); iterator hands out a
     * snapshot of it.
     */
    protected List <Object> list=null;
    /**
     * Maps lower-cased database field names to lower-cased schema field names. Rows built by
     * executeEnquiry may share this same table, so changes here show up in those rows too.
     */
    protected Hashtable <String,String> maphat=new Hashtable();
    /**
     * Second bean list, separate from beanlist, filled by put and putAll and emptied by delete,
     * deleteAt and deleteAlls.
     */
    protected Vector <BeanData> masterlist=null;

    /**
     * True when the array is null or every element is null or empty. One non-empty element is
     * enough to give false: for {null, [a,b]} the result is false.
     */
    private boolean isEmptyArrays(Vector[] source){
        if(source==null)return true;
        for(int i=0;i<source.length;i++){
            if(source[i]!=null){
                if(!source[i].isEmpty())return false;
            }
        }

        return true;
    }

    /**
     * Finds a configured statement for this class and section on the connection's data source.
     * First it asks fetchQuery with the class name, data-source key and section. If that yields
     * nothing, it asks a QueryFactory with rootKey extended by the data-source key, together with
     * the plain rootKey. Example: class com.x.Emp, section "enquiry" and data source "ORA" give
     * "com.x.Emp.enquiry.ORA" and "com.x.Emp.enquiry". A null result means nothing is configured,
     * and createEnquiry then builds its own select.
     */
    EnquiryStatement getEnquiryStatementInterface(Class clazz,
                                                  String section,
                                                  Connection connection)  throws Exception{
        String rootKey=new StringBuilder(clazz.getName()).append(".").append(section).toString(),
               alterKey=GlobalConfig.getDataSource(connection);

        EnquiryStatement result=(EnquiryStatement)fetchQuery(clazz.getName(),alterKey,section);
        if(result!=null)return result;

        QueryFactory factory=new QueryFactory(this);
        result=factory.getEnquiryStatementInterface((alterKey==null?rootKey:
                                                    new StringBuilder(rootKey).
                                                        append(".").
                                                        append(alterKey).toString()),
                                                    rootKey);

        // A KnSQL statement is told which data source it runs on, so the SQL dialect matches the
        // connection.
        if(result instanceof KnSQL)
            ((KnSQL)result).setDialect(alterKey);

        return result;
    }

    /**
     * Only a ConnectionAdapter is told about this bean; other connections and null are left alone.
     */
    protected void alternateWith(Connection connection){
        if(connection==null)return;
        if(connection instanceof ConnectionAdapter)
            ((ConnectionAdapter)connection).setAlterKeyInterface(this);
    }

    /**
     * Default for the collect action: does nothing and reports 0 rows, unless a subclass overrides
     * it.
     */
    protected int collect(Connection connection) throws Exception {
        return 0; 
    }

    /**
     * Runs the statement and turns each row into a new collectClass instance, created through its
     * no-argument constructor. Earlier children are dropped first. If beanlist was still null and
     * no row comes back, the return value is null rather than an empty collection.
     */
    protected Collection <BeanData> executeEnquiry(Connection connection,
                                                   Class <? extends BeanData> collectClass,
                                                   ExecuteStatement sql)
        throws Exception {
        
        removeAlls();
        ResultSet rs=sql.executeQuery(connection);
        try{
            while(rs.next()){
                BeanData data=collectClass.newInstance();
                // A row class without its own column metadata borrows this bean's meta and field
                // map by reference, so fetchResult can read the row by the same columns.
                if(data.meta.getColumnCount()<=0){
                    data.meta=meta;
                    data.maphat=maphat;
                }

                data.fetchResult(rs);
                add(data); 
            }
        }
        finally{
            // Also when a row fails. Errors while closing the statement are ignored so that the
            // result set is still closed in finally.
            try{
                Statement stm=rs.getStatement();
                if(stm!=null)stm.close();
            }
            catch(Throwable t){}
            finally{ close(rs); }
        }

        return beanlist;
    }

    /**
     * Empties the neighbor list and drops the references to lists and context before the
     * superclass finalizer runs.
     */
    protected void finalize() throws Throwable{
        if(neighbors!=null)neighbors.clear();
        global=null;
        maphat=null;
        list=null;
        beanlist=null;
        masterlist=null;
        neighbors=null;
        super.finalize();
    }

    /**
     * Returns null both when no neighbor was ever added and when the list is empty; otherwise it
     * returns a new array in insertion order.
     */
    protected BeanDataInterface [] getNeighbors(){
        if(neighbors==null)return null;
        BeanDataInterface result []=null;
        if(neighbors.size()>0){
            result=new BeanDataInterface [neighbors.size()];
            for(int i=0,isz=neighbors.size();i<isz;i++)
                result[i]=neighbors.elementAt(i);
            return result;
        }

        return result;
    }

    /**
     * Hook run by the constructor before a schema is obtained. An override runs before the
     * subclass's own field initializers, so it must not rely on them.
     */
    protected void initialize(){}

    /**
     * Both names are lower-cased, so lookups ignore case. For example map("EMP_ID","EmpId") stores
     * emp_id -> empid. Mapping the same database field again replaces the earlier target, and a
     * null on either side is ignored.
     */
    protected void map(String dbField,String schemaField){
        if(dbField==null || schemaField==null)return;
        maphat.put(dbField.toLowerCase(),schemaField.toLowerCase());
    }

    /**
     * Case-insensitive lookup of the schema name for a database field; null for an unmapped or
     * null field.
     */
    protected String mapper(String field){
        if(field==null)return null;
        return maphat.get(field.toLowerCase());
    }

    public BeanData(){ this(null,null); }

    public BeanData(BeanSchema schema){ this(null,schema); }

    public BeanData(RelatableInterface parent){ this(parent,null); }

    /**
     * initialize runs before obtain so that an override can set up mappings before the schema is
     * read. Any exception from obtain is swallowed, and the bean is still constructed.
     */
    public BeanData(RelatableInterface parent,BeanSchema schema){
        super(parent);

        initialize();

        try{
            if(schema!=null)obtain(schema);
        }catch(Exception e){}
    }

    public void add(BeanData bean){
        if(beanlist==null)beanlist=new Vector <BeanData>();
        beanlist.addElement(bean);
    }

    /**
     * A null list is ignored; the beans are appended in order without checking for duplicates.
     */
    public void addAll(List <BeanData> dataList){
        if(dataList==null)return;

        if(beanlist==null)beanlist=new Vector <BeanData>();
        beanlist.addAll(dataList);
    }

    /**
     * Returns null, not an empty enumeration, when no child was ever added; childs() behaves the
     * same way.
     */
    public Enumeration<BeanData> childElements() throws Exception{
        if(beanlist==null)return null;
        return beanlist.elements();
    }

    public Iterator<BeanData> childIterator() throws Exception { 
        if(beanlist==null)return null;
        return beanlist.iterator();
    }

    public Enumeration<BeanData> childs() throws Exception{
        if(beanlist==null)return null;
        return beanlist.elements();
    }

    /**
     * Lists are emptied before they are dropped, so anyone still holding them sees them empty.
     * maphat is only emptied, not dropped, and rows from executeEnquiry that share it lose their
     * mappings as well.
     */
    public void clear(){
        super.clear();
        if(list!=null)list.clear();
        if(beanlist!=null)beanlist.clear();
        if(masterlist!=null)masterlist.clear();
        if(neighbors!=null)neighbors.clear();
        if(maphat!=null)maphat.clear();

        list=null;
        beanlist=null;
        masterlist=null;
        neighbors=null;
        global=null;
    }

    /**
     * Creates and returns a copy of this object. 
     */
    public Object clone() {
        // global, maphat, meta and the three lists are copied, but the lists are Vector clones
        // that still hold the same element beans. list must be a Vector here, because any other
        // List type fails the cast, ends in the catch and makes the method return null.
        try {
            BeanData bean = (BeanData)super.clone();
            if(global!=null)bean.global=(GlobalBean)global.clone();
            if(maphat!=null)bean.maphat=(Hashtable)maphat.clone();
            if(list!=null)bean.list=(List)((Vector)list).clone();
            if(beanlist!=null)bean.beanlist=(Vector)beanlist.clone();
            if(masterlist!=null)bean.masterlist=(Vector)masterlist.clone();
            bean.meta=(BeanMetaData)meta.clone();
            return(bean);
        } 
        catch(Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Class used to build rows in executeEnquiry; by default it is the runtime class, and an
     * override can make enquiry rows a different BeanData type.
     */
    public Class <? extends BeanData>collectClass(){
        return (Class <? extends BeanData>)getClass();
    }

    /**
     * Defaults used across these overloads: fields "*", the section "enquiry", the filter from
     * getEnquiryFilters(), and the row class from collectClass().
     */
    public EnquiryStatement createEnquiry(Connection connection) throws Exception { 
        return createEnquiry(connection,"*"); 
    }

    public EnquiryStatement createEnquiry(Connection connection,
                                          Class <? extends BeanData> collectClass)
        throws Exception { 
        return createEnquiry(connection,collectClass,"*"); 
    }

    public EnquiryStatement createEnquiry(Connection connection,
                                          Class <? extends BeanData> collectClass,
                                          String fields)
        throws Exception {
        return createEnquiry(connection,collectClass,fields,getEnquiryFilters());
    }

    public EnquiryStatement createEnquiry(Connection connection,
                                          Class <? extends BeanData> collectClass,
                                          String fields,
                                          String filter)
        throws Exception{
        return createEnquiry("enquiry",connection,collectClass,fields,filter);
    }

    public EnquiryStatement createEnquiry(Connection connection,String fields)
        throws Exception {
        return createEnquiry(connection,collectClass(),fields);
    }

    public EnquiryStatement createEnquiry(Connection connection,
                                          String fields,
                                          String filter)
        throws Exception{
        return createEnquiry(connection,collectClass(),fields,filter);
    }

    public EnquiryStatement createEnquiry(String section,
                                          Connection connection,
                                          Class <? extends BeanData> collectClass)
        throws Exception { 
        return createEnquiry(section,connection,collectClass,"*"); 
    }

    public EnquiryStatement createEnquiry(String section,
                                          Connection connection,
                                          Class <? extends BeanData> collectClass,
                                          String fields)
        throws Exception {
        return createEnquiry(section,connection,collectClass,fields,getEnquiryFilters());
    }

    /**
     * Builds the enquiry for one section. If a statement is configured, each non-calculated
     * column's current value is set on it as a parameter and it is bound to executeEnquiry.
     * Otherwise a select is built here. Column labels win over names when they are non-blank and
     * different, so column emp_id with label id is read as "id".
     */
    public EnquiryStatement createEnquiry(String section,
                                          Connection connection,
                                          Class <? extends BeanData> collectClass,
                                          String fields,
                                          String filter)
        throws Exception{

        ResultSetMetaData met = getMetaData(); //retrieving meta data
        EnquiryStatement result=getEnquiryStatementInterface(getClass(),
                                                             section,connection);

        if(result!=null){
            // The anonymous KnEnquiry captures collectClass and the configured statement, so
            // running it fills beanlist with rows of that class.
            result.bind(new KnEnquiry(this){
                public Collection <BeanData>executeEnquiry(Connection connection)
                    throws Exception{
                    return BeanData.this.executeEnquiry(connection,
                                                        collectClass,
                                                        result);
                }
            });
            String colname,label;
            for (int i=0,isz= met.getColumnCount(); i<isz;i++) {
                colname=met.getColumnName(i+1);
                /**if user did not pick then we'll get from label*/
                label=met.getColumnLabel(i+1);
                if (label!=null && label.trim().length()>0 && !colname.equals(label))
                   colname=label;
                if(isCalField(colname))continue;

                result.setParameter(colname,getMember(colname) );
            }

            return (EnquiryStatement)createStatement(result,section); 
        }

        // Fallback when no statement is configured. With columns id and name, table EMP and filter
        // " where id=?", blank fields give "select id,name from EMP where id=?". The filter is
        // appended straight after the table name, so it must carry its own leading space.
        String colname,label,seperator="";
        KnEnquiry sql=new KnEnquiry(this){
            public Collection <BeanData>executeEnquiry(Connection connection)
                throws Exception{
                return BeanData.this.executeEnquiry(connection,
                                                    collectClass,
                                                    this);
            }
        };

        sql.append("select ");
        int isz=0;
        // Only blank or null fields builds the column list from metadata. "*" or any explicit list
        // is used as written, but the column parameters are still set.
        if(fields==null || "".equals(fields.trim())) { //get from resultset
            isz=met.getColumnCount();
            for (int i=0; i<isz;i++) {
                colname=met.getColumnName(i+1);
                /**if user did not pick then we'll get from label*/
                label = met.getColumnLabel(i+1);
                if (label!=null && label.trim().length()>0 && !colname.equals(label))
                   colname=label;
                if(isCalField(colname))continue;

                sql.append(seperator);
                sql.append(colname);
                seperator=",";
                sql.setParameter(colname,getMember(colname)); 
            }
        }else {
            sql.append(fields);
            isz=met.getColumnCount();
            for (int i=0; i<isz;i++) {
                colname=met.getColumnName(i+1);
                label = met.getColumnLabel(i+1);
                if (label!=null && label.trim().length()>0 && !colname.equals(label))
                   colname=label;
                if(isCalField(colname))continue;
                sql.setParameter(colname,getMember(colname));
            }
        }

        sql.append(" from ");
        sql.append(getTable());
        sql.append(filter==null?"":filter);

        return (EnquiryStatement)createStatement(fetchQuery(section,connection,sql),section); 
    }

    public EnquiryStatement createEnquiry(String section,
                                          Connection connection,
                                          String fields,
                                          String filter) throws Exception {
        return createEnquiry(section,connection,collectClass(),fields,filter);
    }

    /**
     * Works on masterlist; the matching methods for beanlist are remove, removeAt and removeAlls.
     */
    public void delete(BeanData bean){
        if(masterlist==null)return;
        masterlist.remove(bean);
    }

    public void deleteAlls(){
        if(masterlist==null)return;
        masterlist.removeAllElements();
    }

    /**
     * An index outside 0..size-1 is ignored instead of throwing.
     */
    public void deleteAt(int index){
        if(masterlist==null)return;
        if(index<0 || index>=masterlist.size())return;
        masterlist.removeElementAt(index);
    }

    /**
     * Each entry goes through map, so keys and values are lower-cased and later duplicates
     * overwrite earlier ones.
     */
    public void designMap(Hashtable <String,String> mapper){
        if(mapper==null) return;
        String key;
        for(Enumeration <String>els=mapper.keys();els.hasMoreElements();){
            key=els.nextElement();
            String item=mapper.get(key);
            map(key,item);
        }
    }

    /**
     * One members() map per child, skipping null children; null when no child was ever added.
     */
    public Enumeration<Map<String,String>> elements() throws Exception {
        if(beanlist==null)return null;
        Vector <Map<String,String>> result = new Vector <Map<String,String>> ();
        for(int i = 0,isz=beanlist.size(); i<isz;i++) {
            BeanData bean = beanlist.elementAt(i);
            if(bean==null) continue;
            result.addElement(bean.members());
        }
        return result.elements();
    }

    /**
     * Without a global bean nothing runs and 0 is returned. Otherwise the action code picks one
     * operation, and its result is returned. UNKNOWN_ACTION is routed to insert, and any code not
     * listed goes to process along with the raw action text.
     */
    public int execute(Connection connection) throws Exception {
        int result = 0;
        if(global!=null){
            alternateWith(connection);

            System.out.println("action : " + global.getFsAction());
            switch(global.parseAction()) {
                case GlobalBean.UNKNOWN_ACTION:
                case GlobalBean.INSERT_ACTION:
                case GlobalBean.ENTER_ACTION:
                case GlobalBean.ENTRANCE_ACTION:
                    System.out.println("inserting ....");
                    return insert(connection);
                case GlobalBean.UPDATE_ACTION:
                case GlobalBean.EDIT_ACTION:
                    System.out.println("updating ....");
                    return update(connection);
                case GlobalBean.DELETE_ACTION:
                case GlobalBean.ERASE_ACTION:
                    System.out.println("deleting ....");
                    return delete(connection);
                case GlobalBean.RETRIEVE_ACTION:
                case GlobalBean.QUERY_ACTION:
                case GlobalBean.INQUIRY_ACTION:
                case GlobalBean.ENQUIRY_ACTION:
                    System.out.println("retrieving ....");
                    return retrieve(connection);
                case GlobalBean.VERIFY_ACTION:
                    System.out.println("verifying ....");
                    return verify(connection);
                case GlobalBean.COLLECT_ACTION:
                    System.out.println("collecting ....");
                    return collect(connection);
                default:
                    System.out.println("processing ....");
                    return process(connection,global.getFsAction());
            }
        }
        return result;
    }

    /**
     * Same routing as the single-connection form. All three connections are registered with this
     * bean before the operation, and the map of transient values is passed through unchanged.
     */
    public int execute(Connection privateConnection,
                       Connection centerConnection,
                       Connection globalConnection,
                       Map<String,Object> transientVar) throws Exception {
        int result = 0;

        if(global!=null){
            //adjust connection
            alternateWith(privateConnection);
            alternateWith(centerConnection);
            alternateWith(globalConnection);

            System.out.println("action : " + global.getFsAction());
            switch(global.parseAction()) {
                case GlobalBean.UNKNOWN_ACTION:
                case GlobalBean.INSERT_ACTION:
                case GlobalBean.ENTER_ACTION:
                case GlobalBean.ENTRANCE_ACTION:
                    System.out.println("inserting ....");
                    return insert(privateConnection,centerConnection,globalConnection,
                                  transientVar);
                case GlobalBean.UPDATE_ACTION:
                case GlobalBean.EDIT_ACTION:
                    System.out.println("updating ....");
                    return update(privateConnection,centerConnection,globalConnection,transientVar);
                case GlobalBean.DELETE_ACTION:
                case GlobalBean.ERASE_ACTION:
                    System.out.println("deleting ....");
                    return delete(privateConnection,centerConnection,globalConnection,
                                  transientVar);
                case GlobalBean.RETRIEVE_ACTION:
                case GlobalBean.QUERY_ACTION:
                case GlobalBean.INQUIRY_ACTION:
                case GlobalBean.ENQUIRY_ACTION:
                    System.out.println("retrieving ....");
                    return retrieve(privateConnection,centerConnection,globalConnection,
                                    transientVar);
                case GlobalBean.VERIFY_ACTION:
                    System.out.println("verifying ....");
                    return verify(privateConnection,centerConnection,globalConnection,
                                  transientVar);
                case GlobalBean.COLLECT_ACTION:
                    System.out.println("collecting ....");
                    return collect(privateConnection,centerConnection,globalConnection,
                                   transientVar);
                default:
                    System.out.println("processing ....");
                    return process(privateConnection,centerConnection,globalConnection,
                                   transientVar,global.getFsAction());
            }
        }
        return result;
    }

    /**
     * Appends this class and its revision to the version text of the superclass chain.
     */
    public String fetchVersion(){
        return new StringBuilder(super.fetchVersion())
            .append(BeanData.class)
            .append("=$Revision: 1.22 $\n")
            .toString();
    }

    public String getEnquiryFilters(){ return enquiryfilters; }

    /**
     * When no global bean is set, a new empty one is returned on each call and is not stored, so
     * changes made to it are lost.
     */
    public GlobalBean getGlobal() {
        if(global==null)return new GlobalBean();
        return global;
    }

    /**
     * A non-blank section from the global bean gives "<section>_UNICODE", for example "emp" ->
     * "emp_UNICODE". Otherwise the inherited identifier is used; obtain passes this value to the
     * schema.
     */
    public String getIdentifier() {
        if(global!=null){
            //support unicode
            if(global.getFsSection()!=null && global.getFsSection().trim().length()>0)
                return new StringBuilder(global.getFsSection())
                    .append("_UNICODE").toString();
        }
        return super.getIdentifier();     
    }

    public String getInfo(){ return (accessor==null?"":accessor); }

    /**
     * Turns off throwing on the global bean and remembers its user. Passing null clears the
     * context but keeps the previous accessor.
     */
    public void init(GlobalBean bean) {
        global=bean;
        if(global!=null){
            global.setThrowable(false);
            accessor=global.getFsUser();
        }
    }

    /**
     * Returns an iterator over a copy of the list, so changes to the list afterwards do not affect
     * it; null when no list exists.
     */
    public Iterator<Object> iterator() throws Exception { 
        if(list!=null) {
            Vector <Object> vector =new Vector <Object> ();
            for(int i = 0,isz=list.size(); i<isz;i++)
                vector.addElement(list.get(i));
            return vector.iterator(); 
        }
        return null;
    }

    public List <Object> list(){
        if(list==null)list = new Vector <Object> ();
        return list;
    }

    /**
     * The log table name is the alias, then "l", then the table name: alias "hr" and table EMP
     * give "hrlEMP", and a null alias gives "lEMP". global must already be set by init, since the
     * program id is read from it directly.
     */
    public int logging(Connection connection,String action) throws Exception{
        return logging(connection,action,
                       new StringBuilder((getAlias()==null?"":getAlias())).
                         append("l").append(getTableName()).toString(),
                       global.getFsProg(),
                       new Timestamp(System.currentTimeMillis()));
    }

    public int logging(Connection connection,String action,DBCounter max) throws Exception{
        return logging(connection,action,
                       new StringBuilder((getAlias()==null?"":getAlias())).
                         append("l").append(getTableName()).toString(),
                       global.getFsProg(),new Timestamp(System.currentTimeMillis()),max);
    }

    public int logging(Connection connection,String action,Timestamp timestamp) throws Exception {
        return logging(connection,action,
                       new StringBuilder((getAlias()==null?"":getAlias())).
                         append("l").append(getTableName()).toString(),
                       global.getFsProg(),timestamp);
    }

    public int logging(Connection connection,String action,Timestamp timestamp,DBCounter max) throws Exception {
        return logging(connection,action,
                       new StringBuilder((getAlias()==null?"":getAlias())).
                         append("l").append(getTableName()).toString(),
                       global.getFsProg(),timestamp,max);
    }

    public int logging(Connection connection,String action,Timestamp timestamp,DBCounter max,
                       Vector[] curTrxs,Vector[] oldTrxs) throws Exception {
        return logging(connection,action,
                       new StringBuilder((getAlias()==null?"":getAlias())).
                         append("l").append(getTableName()).toString(),
                       global.getFsProg(),timestamp,max,curTrxs,oldTrxs);
    }

    /**
     * Passes a null counter, which the array-based logging replaces with DBCounter(-1).
     */
    public int logging(Connection connection,String action,Timestamp timestamp,Vector[] curTrxs,
                       Vector[] oldTrxs) throws Exception {
        return logging(connection,action,
                       new StringBuilder((getAlias()==null?"":getAlias())).
                         append("l").append(getTableName()).toString(),
                       global.getFsProg(),timestamp,null,curTrxs,oldTrxs);
    }

    public int logging(Connection connection,String action,
                       String tableName,String progid,
                       Timestamp timestamp) throws Exception {
        return logging(connection,action,tableName,progid,timestamp,null);
    }

    public int logging(Connection connection,String action,
                       String tableName,String progid,
                       Timestamp timestamp,DBCounter max) throws Exception {
        return logging(connection,action,tableName,progid,timestamp,max,null);
    }

    /**
     * Writes one log entry for "A", "U" or "D". It returns 0 when the connection or action is
     * null, and 1 otherwise, even for an action code that logs nothing. A null program id becomes
     * the simple class name, for example com.fs.x.Emp -> "Emp". The logon date comes from the
     * global date, or today when it can't be parsed.
     */
    public int logging(Connection connection,String action,
                       String tableName,String progid,Timestamp timestamp,DBCounter max,
                       Vector updatedRecords) throws Exception {
            
        if(connection==null) return 0;
        if(action==null) return 0;
        if(progid==null) {
            progid=getClass().getName();
            int idx = progid.lastIndexOf(".");
            if(idx > 0) progid=progid.substring(idx+1);
        }

        BeanUtility util = new BeanUtility();
        Date logondate=util.parseSQLDate(global.getFsDate());
        if(logondate==null)logondate=new Date(System.currentTimeMillis());
        if(timestamp==null)timestamp=new Timestamp(System.currentTimeMillis());
           
        DBLog logger=new DBLog(this,connection,global.getFsUser(),global.getFsBranch());
        if("A".equals(action)) {
            Vector <Object> []arecs=new Vector [1];
            arecs[0] = new Vector <Object> ();
            String []afields = fetchSchema(arecs[0]);
            logger.execute(tableName,progid,logondate,
                           "A",
                           afields,arecs,timestamp,max);
        }
        else if("U".equals(action)) {
            Vector <Object> []brecs = new Vector [1];
            brecs[0] = new Vector <Object> ();
            String [] afields = fetchSchema(brecs[0]);
                            
            Vector <Object> []arecs = new Vector [1];
            // Without caller-supplied records, a clone of this bean is retrieved again through the
            // same connection, used for all three connections with no transient values. Its schema
            // values then become the second image passed with this bean's own values.
            if(updatedRecords==null) {
                updatedRecords = new Vector <Object>();
                BeanData dat = (BeanData)clone();
                dat.retrieve(connection,connection,connection,null); //copy for image differential
                dat.fetchSchema(updatedRecords); //current data
            }
            arecs[0]=updatedRecords;

            logger.execute(tableName,progid,logondate,
                           "U",afields,arecs,brecs,timestamp,max);
        }
        else if("D".equals(action)) {
            Vector<Object> []arecs=new Vector [1];
            arecs[0] = new Vector <Object> ();
            String []afields = fetchSchema(arecs[0]);
            logger.execute(tableName,progid,logondate,
                           "D",
                           afields,arecs,timestamp,max);
        }

        return 1;
    }

    /**
     * Logs one DBLog call per vector in curTrxs, and for "U" also per vector in oldTrxs. The
     * vectors filled by fetchSchema are replaced in the loops, so this bean adds only the field
     * names. If the arrays are null or hold only empty vectors, nothing is logged and 1 is still
     * returned. The logon date prefers the system date, then the global date, then today.
     */
    public int logging(Connection connection,String action,
                       String tableName,String progid,Timestamp timestamp,DBCounter max,
                       Vector []curTrxs,Vector []oldTrxs) throws Exception {
            
        if(connection==null) return 0;
        if(action==null) return 0;
        if(progid==null) {
            progid=getClass().getName();
            int idx = progid.lastIndexOf(".");
            if(idx > 0) progid=progid.substring(idx+1);
        }

        BeanUtility util = new BeanUtility();
        Date logondate=util.parseSQLDate(global.getFsSystemdate());
        if(logondate==null)logondate=util.parseSQLDate(global.getFsDate());
        if(logondate==null)logondate=new Date(System.currentTimeMillis());
        if(timestamp==null)timestamp=new Timestamp(System.currentTimeMillis());
           
        DBLog logger=new DBLog(this,connection,global.getFsUser(),global.getFsBranch());
        if(max==null)max=new DBCounter(-1);
        if("A".equals(action)) {
            Vector <Object> []arecs=new Vector [1];
            arecs[0] = new Vector <Object> ();
            String []afields = fetchSchema(arecs[0]);
            //curTrxs is array vectors
            if(!isEmptyArrays(curTrxs)){
                logger.setAllowAction(true);
                logger.setNewTransaction(true);
                for(int i=0;i<curTrxs.length;i++){
                    arecs[0]=curTrxs[i];
                    logger.execute(tableName,progid,logondate,
                                   "A",
                                   afields,arecs,timestamp,max);
                }
            }
        }
        else if("U".equals(action)) {
            Vector <Object> []brecs = new Vector [1];
            brecs[0]=new Vector <Object> ();
            String [] afields = fetchSchema(brecs[0]);
            
            //curTrxs=new[]vectors[], oldTrxs=new[]vectors[]
            if(!isEmptyArrays(curTrxs)){
                logger.setAllowAction(true);
                logger.setNewTransaction(true);
                for(int i=0;i<curTrxs.length;i++){
                    brecs[0]=curTrxs[i];
                    logger.execute(tableName,progid,logondate,
                                   "U",
                                   afields,brecs,timestamp,max);
                }                
            }

            Vector <Object> []arecs = new Vector [1];
            if(!isEmptyArrays(oldTrxs)){
                logger.setAllowAction(true);
                logger.setNewTransaction(false);
                for(int i=0;i<oldTrxs.length;i++){
                    arecs[0] = oldTrxs[i];
                    logger.execute(tableName,progid,logondate,
                                   "U",
                                   afields,arecs,timestamp,max);
                }                
            }
        }
        else if("D".equals(action)) {
            Vector<Object> []arecs=new Vector [1];
            arecs[0] = new Vector <Object> ();
            String []afields = fetchSchema(arecs[0]);

            // Deletes are logged as part of an existing transaction, not as a new one.
            if(!isEmptyArrays(curTrxs)){
                logger.setAllowAction(true);
                logger.setNewTransaction(false);
                for(int i=0;i<curTrxs.length;i++){
                    arecs[0]=curTrxs[i];
                    logger.execute(tableName,progid,logondate,
                                   "D",
                                   afields,arecs,timestamp,max);
                }                
            }
        }

        return 1;
    }

    public Enumeration <BeanData> masterElements() throws Exception {
        if(masterlist==null)return null;
        return masterlist.elements();
    }

    public Iterator <BeanData> masterIterator() throws Exception {
        if(masterlist==null)return null;
        return masterlist.iterator();
    }

    /**
     * One members() map per master bean, skipping nulls; null when put was never called.
     */
    public Enumeration <Map<String,String>> masters() throws Exception {
        if(masterlist==null)return null;
        Vector <Map<String,String>> result = new Vector <Map<String,String>> ();
        for(int i = 0,isz=masterlist.size(); i<isz;i++) {
            BeanData bean = masterlist.elementAt(i);
            if(bean==null) continue;
            result.addElement(bean.members());
        }
        return result.elements();
    }

    /**
     * Only fields with a mapping appear, keyed by their lower-cased schema name. For example, with
     * data emp_id and salary and only emp_id -> empid mapped, the result has the single key empid.
     * Each value goes through fireFilter with its database field name.
     */
    public Map<String,String> members() throws Exception{
        Hashtable <String,String> result=new Hashtable <String,String> ();
        Enumeration <String>els=datahat.keys();

        String key,field;
        Object object = null;
        while(els.hasMoreElements()){
            key=els.nextElement();
            object=getMember(key);
            //get mapper
            field=mapper(key);
            if(field!=null)
                result.put(field,fireFilter(object,key));
        }
        return result;
    }

    /**
     * Null and objects already present by equals are ignored, so each neighbor is kept once.
     */
    public void neighbors(BeanDataInterface object){
        if(object==null)return;
        if(neighbors==null)neighbors=new Vector ();
        if(neighbors.contains(object))return;
        neighbors.addElement(object);
    }

    /**
     * Takes the schema's action, tells the schema this bean's identifier, and adopts the schema's
     * list as its own list without copying it. It returns true whether or not a schema was given.
     */
    public boolean obtain(BeanSchemaInterface bean) throws Exception {
        if(bean!=null){
            setAction(bean.getAction());
            bean.identify(getIdentifier());
            list=bean.list();
        }    
        return true;
    }

    /**
     * Elements that are not schemas are skipped, as are new instances that are not
     * BeanDataInterface. Each kept one is a fresh dataClass instance that has obtained its schema.
     * A null enumeration or class gives null.
     */
    public List <BeanDataInterface> obtainElements(Enumeration <BeanSchemaInterface> elements,
                                                   Class <? extends BeanData> dataClass) 
        throws Exception {
        if(elements==null)return null;
        if(dataClass==null)return null;
        Vector <BeanDataInterface> result=new Vector <BeanDataInterface> ();

        while(elements.hasMoreElements()){
            Object bs = elements.nextElement();
            if(bs instanceof BeanSchemaInterface){
                Object ds =dataClass.newInstance();
                if(ds instanceof BeanDataInterface){
                    BeanDataInterface bdi=(BeanDataInterface)ds;
                    bdi.obtain((BeanSchemaInterface)bs);
                    result.addElement(bdi);
                }
            }
        }

        return result;
    }

    public void put(BeanData bean){
        if(masterlist==null)masterlist=new Vector <BeanData>();
        masterlist.addElement(bean);
    }

    /**
     * Appends to masterlist in order; a null list is ignored.
     */
    public void putAll(List <BeanData> dataList){
        if(dataList==null)return;

        if(masterlist==null)masterlist=new Vector <BeanData>();
        masterlist.addAll(dataList);
    }

    public void remove (BeanData bean){
        if(beanlist==null)return;
        beanlist.remove(bean);
    }

    /**
     * Empties the child list but keeps the Vector; executeEnquiry calls this before adding new
     * rows.
     */
    public void removeAlls(){
        if(beanlist==null)return;
        beanlist.removeAllElements();
    }

    public void removeAt(int index){
        if(beanlist==null)return;
        if(index<0 || index>=beanlist.size())return;
        beanlist.removeElementAt(index);
    }

    /**
     * Also empties the mappings of rows that share this table through executeEnquiry.
     */
    public void resetMap(){ maphat.clear(); }

    /**
     * The text is appended verbatim after the table name by the fallback select, so it should
     * start with a space, for example " where id=?".
     */
    public void setEnquiryFilters(String filters){
        enquiryfilters=filters;
    }

    /**
     * The table attribute is added only when getTableName is non-null, but its value comes from
     * getTable(). The metadata XML comes before the superclass XML inside the contents element.
     */
    public String toXML(){
        StringBuilder buf= new StringBuilder();
        buf.append("<contents");
        if(getTableName()!=null)buf.append(new StringBuilder(" table=\"")
                                           .append(getTable())
                                           .append("\"")
                                           .toString());
        buf.append(">");

        buf.append(meta.toXML()); //metadata
        buf.append(super.toXML());

        buf.append("</contents>");
        return buf.toString();
    }

    public String toXMLDatas(){ return toXMLDatas(getRootTag());  }

    /**
     * Each non-null child's toXMLData under the given root tag, one per line; an empty string when
     * there are no children.
     */
    public String toXMLDatas(String rootTag) {
        StringBuilder buf=new StringBuilder();
            
        if(beanlist!=null) {
            BeanData data=null;
            for(int i=0,isz=beanlist.size();i<isz;i++) {
                data=beanlist.elementAt(i);
                if(data!=null){
                    buf.append(data.toXMLData(rootTag));
                    buf.append("\n");
                }
            }
        }

        return buf.toString();
    }

    /**
     * Only the insert, update and delete codes listed here are checked. Every other code,
     * including ENTRANCE_ACTION, and a missing global bean pass as true.
     */
    public boolean validate(Connection connection) throws Exception {
        if(global!=null){
            alternateWith(connection);
            Trace.debug(this,"validate action : " + global.getFsAction());
            switch(global.parseAction()) {
                case GlobalBean.UNKNOWN_ACTION:
                case GlobalBean.INSERT_ACTION:
                case GlobalBean.ENTER_ACTION:
                    return validateInsert(connection);
                case GlobalBean.UPDATE_ACTION:
                case GlobalBean.EDIT_ACTION:
                    return validateUpdate(connection);
                case GlobalBean.DELETE_ACTION:
                case GlobalBean.ERASE_ACTION:
                    return validateDelete(connection);
            }
        }
        return true;
    }

    /**
     * Routes the same codes as the single-connection form after registering all three connections,
     * so any other action and a missing global bean return true.
     */
    public boolean validate(Connection privateConnection,
                            Connection centerConnection,
                            Connection globalConnection,
                            Map<String,Object> transientVar) throws Exception{
        if(global!=null){
            alternateWith(privateConnection);
            alternateWith(centerConnection);
            alternateWith(globalConnection);
            Trace.debug(this,"validate action : " + global.getFsAction());
            switch(global.parseAction()) {
                case GlobalBean.UNKNOWN_ACTION:
                case GlobalBean.INSERT_ACTION:
                case GlobalBean.ENTER_ACTION:
                    return validateInsert(privateConnection,centerConnection,globalConnection,
                                          transientVar);
                case GlobalBean.UPDATE_ACTION:
                case GlobalBean.EDIT_ACTION:	
                    return validateUpdate(privateConnection,centerConnection,globalConnection,
                                          transientVar);
                case GlobalBean.DELETE_ACTION:
                case GlobalBean.ERASE_ACTION:
                    return validateDelete(privateConnection,centerConnection,globalConnection,
                                          transientVar);
            }
        }
        return true;
    }
}
