/*
 * Keeps two lazily created lists of schema beans, an element list filled by add and a master list
 * filled by put, and renders this bean together with either list as JSON or XML text. Most public
 * overloads only fill in defaults and then pass the work to a few protected builders. Those
 * defaults are the tag from getTag(), beanlist or masterlist, identify from getDefaultConverter(),
 * the root tag "root" and the list tag "row". Each builder walks a collection and appends every
 * non-null bean's own jsonArray, jsonData, jsonElements or xmlData output. Paged variants write
 * one window of non-null beans plus page and total values, and wrap makes this object share
 * another BeanSchema's lists.
 */
package com.fs.bean.gener;

import com.fs.interfaces.RelatableInterface;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Extends BeanSchemaControl with two bean lists. The bean's own fields, tag, schema and per-bean
 * renderers come from the superclass. Every collection builder here casts its members back to
 * BeanSchemaControl to call jsonData, jsonArray, jsonElements or xmlData on them.
 */
public class BeanSchemaProcess extends BeanSchemaControl {
	/**
	 * Section flags are powers of two meant to be added together. toJSON, toJSONString and toXML
	 * compare the sum against fixed combinations rather than testing bits. A section is chosen
	 * only when the sum equals its flag alone, its flag plus one other flag, or the full sum each
	 * method defines. XML_SCHEMA produces output only in toXML.
	 */
	public static int XML_SCHEMA    = 0x0001;
	public static int XML_DATAS     = 0x0002;
	public static int XML_ELEMENTS  = 0x0004;
	public static int XML_MASTERS   = 0x0008;
	/**
	 * Element list, created on the first add or addAll and changed by insertBeanAt, remove,
	 * removeAlls and removeAt. Until then it stays null, and size, elements, iteratorElements and
	 * the serializers all treat null as empty. wrap may point it at another bean's list.
	 */
	Vector<BeanSchemaInterface> beanlist = null;
	/**
	 * Master list, created on the first put or putAll and changed by insertMasterAt, delete,
	 * deleteAlls and deleteAt. Null means empty here in the same way as for beanlist.
	 */
	Vector<BeanSchemaInterface> masterlist = null;
	public BeanSchemaProcess() { super(); }
	/**
	 * The parent goes to BeanSchemaControl unchanged; both lists still start null.
	 */
	public BeanSchemaProcess(RelatableInterface parent) { super(parent); }
	/**
	 * Drops the references to both lists before the superclass finalizer runs. The Vectors
	 * themselves are not emptied, so a bean sharing them through wrap keeps their contents.
	 */
	protected void finalize() throws Throwable {
		beanlist = null;
		masterlist = null;
		super.finalize();
	}
	/**
	 * Builds one JSON member whose value is an array with one entry per non-null bean, such as
	 * {"orders":[{...},\n{...}]} when construct is true, or the bare "orders":[...] fragment when
	 * it is false. A null list yields "{}" or "" with no key at all. The same arrayTag, identify
	 * and keys go to every bean's jsonArray.
	 */
	protected String toJSONArray(String tag, String arrayTag, boolean construct, Collection<BeanSchemaInterface> list, int identify, String[] keys) {
		StringBuffer buf = new StringBuffer((construct ? "{" : ""));
		if (list != null) {
			boolean first = true;
			// Key choice: an explicit tag wins, then this container's getTag(), then its runtime
			// class name. The members' own tags are not used for the key here.
			String cls = (tag == null ? (getTag() == null ? getClass().getName() : getTag()) : tag);
			buf.append ("\"" + cls + "\":[");
			Iterator it = list.iterator();
			while (it != null && it.hasNext()) {
				// Members must be BeanSchemaControl instances; any other BeanSchemaInterface
				// implementation fails here with a ClassCastException. Null members pass the cast
				// and are skipped just below.
				BeanSchemaControl bs = (BeanSchemaControl) it.next();
				if (bs != null) {
					// first turns false only after a bean has been written, so null members never
					// leave a leading or doubled separator; entries are joined by a comma and a
					// newline.
					if (!first) buf.append (",\n");
					buf.append (bs.jsonArray(arrayTag, true, identify, keys));
					first = false;
				}
			}
			buf.append ("]");
		}
		buf.append ((construct ? "}" : ""));
		return buf.toString();
	}
	/**
	 * Paged variant of toJSONArray with the same key choice and entry format. When resultPerpage
	 * is positive it writes only one page of non-null beans and puts page and total members before
	 * the array. A resultPerpage of zero or less writes every bean and no paging members.
	 */
	protected String toJSONArrayWithLimit(int pageNo, int resultPerpage, String tag, String arrayTag, boolean construct, Collection list, int identify, String[] keys) {
		StringBuffer buf = new StringBuffer((construct ? "{" : ""));
		if (list != null) {
			int fsRows = 0;
			boolean first = true;
			String cls = (tag == null ? (getTag() == null ? getClass().getName() : getTag()) : tag);
			if (resultPerpage > 0) {
				// Both values are written as JSON strings. total is list.size(), which counts null
				// members too, while the window below counts only non-null beans.
				buf.append ("\"page\":\"" + pageNo + "\",");
				buf.append ("\"total\":\"" + list.size() + "\",");
			}
			buf.append ("\"" + cls + "\":[");
			Iterator it = list.iterator();
			while (it != null && it.hasNext()) {
				BeanSchemaControl bs = (BeanSchemaControl) it.next();
				if (bs != null) {
					// fsRows is this bean's 1-based position among the non-null beans. It is
					// counted before the window test, so beans that get skipped still advance it.
					fsRows ++;
					if (resultPerpage > 0) {
						// The window is fsMinRow < fsRows <= fsMaxRow. For example, pageNo 3 with
						// resultPerpage 10 gives fsMinRow 20 and fsMaxRow 30, so beans 21 to 30
						// are written.
						int fsMinRow = (pageNo - 1) * resultPerpage;
						int fsMaxRow = pageNo * resultPerpage;
						// For pageNo 0 or below, the upper bound is reset to resultPerpage while
						// the lower bound is already negative, so the first page is written.
						// pageNo 0 with 10 per page gives bounds -10 and 10, which selects beans 1
						// to 10. The page member still shows the pageNo that was passed in.
						if (fsMaxRow <= 0) fsMaxRow = resultPerpage;
						// Beans outside the window are skipped with continue rather than ending
						// the loop, so the whole collection is walked every time.
						if (!(fsRows > fsMinRow && fsRows <= fsMaxRow)) continue;
					}
					if (!first) buf.append (",\n");
					buf.append (bs.jsonArray(arrayTag, true, identify, keys));
					first = false;
				}
			}
			buf.append ("]");
		}
		buf.append ((construct ? "}" : ""));
		return buf.toString();
	}
	/**
	 * Same layout and key choice as toJSONArray, but each bean contributes jsonData(identify,
	 * keys) and no arrayTag is involved. toJSON, toJSONString and the toJSONData and
	 * toJSONMasterData overloads all end here.
	 */
	protected String toJSONData(String tag, boolean construct, Collection<BeanSchemaInterface> list, int identify, String[] keys) {
		StringBuffer buf = new StringBuffer((construct ? "{" : ""));
		if (list != null) {
			boolean first = true;
			String cls = (tag == null ? (getTag() == null ? getClass().getName() : getTag()) : tag);
			buf.append ("\"" + cls + "\":[");
			Iterator it = list.iterator();
			while (it != null && it.hasNext()) {
				BeanSchemaControl bs = (BeanSchemaControl) it.next();
				if (bs != null) {
					if (!first) buf.append (",\n");
					buf.append (bs.jsonData(identify, keys));
					first = false;
				}
			}
			buf.append ("]");
		}
		buf.append ((construct ? "}" : ""));
		return buf.toString();
	}
	/**
	 * Shorthand that always wraps the result in braces.
	 */
	protected String toJSONData(String tag, Collection<BeanSchemaInterface> list, int identify, String[] keys) {
		return toJSONData(tag, true, list, identify, keys);
	}
	/**
	 * Concatenates each non-null bean's jsonElements output, joined by a bare comma, directly
	 * inside the optional braces. There is no key and no array, unlike the other JSON builders. A
	 * null or empty list gives "{}" or "". keyField and valueField reach each bean unchanged, and
	 * false is always its first argument.
	 */
	protected String toJSONElements(boolean construct, Collection<BeanSchemaInterface> list, int identify, String keyField, String valueField) {
		StringBuffer buf = new StringBuffer((construct ? "{" : ""));
		if (list != null) {
			boolean first = true;
			Iterator it = list.iterator();
			while (it != null && it.hasNext()) {
				BeanSchemaControl bs = (BeanSchemaControl) it.next();
				if (bs != null) {
					if (!first) buf.append (",");
					buf.append (bs.jsonElements(false, identify, keyField, valueField));
					first = false;
				}
			}
		}
		buf.append ((construct ? "}" : ""));
		return buf.toString();
	}
	/**
	 * The toXMLData chain fills in missing arguments step by step: no list tag and no element tag
	 * here, then no root tag, then null before and after strings. It ends in the ComposeInterface
	 * builder.
	 */
	protected String toXMLData(Collection<BeanSchemaInterface> list, int identify, String elementTag, String[] keys) { return toXMLData(list, null, identify, elementTag, keys); }
	protected String toXMLData(Collection<BeanSchemaInterface> list, int identify, String[] keys) { return toXMLData(list, null, identify, null, keys); }
	protected String toXMLData(Collection<BeanSchemaInterface> list, String listTag, int identify, String elementTag, String[] keys) { return toXMLData(list, null, listTag, identify, elementTag, keys); }
	/**
	 * The two trailing nulls select the beforeTag/afterTag overload by argument count. Its
	 * composer returns null for every row, so nothing extra is inserted.
	 */
	protected String toXMLData(Collection<BeanSchemaInterface> list, String rootTag, String listTag, int identify, String elementTag, String[] keys) { return toXMLData(list, rootTag, listTag, identify, elementTag, keys, null, null); }
	/**
	 * Core XML writer. It emits an optional <rootTag> wrapper, then one list-tag element per
	 * non-null bean holding that bean's xmlData output. Optional composer text goes just inside
	 * the opening and closing tags. A null list gives only the root tags, or "" when rootTag is
	 * null.
	 */
	protected String toXMLData(Collection<BeanSchemaInterface> list, String rootTag, String listTag, int identify, String elementTag, String[] keys, ComposeInterface composer) {
		StringBuffer buf = new StringBuffer((rootTag == null ? "" : "<" + rootTag + ">"));
		if (list != null) {
			// A null or blank list tag becomes "row". A non-blank one is used exactly as given,
			// including any surrounding spaces, because trim is used only for the test.
			listTag = (listTag == null || listTag.trim().length() <= 0 ? "row" : listTag);
			int idx = 0;
			Iterator it = list.iterator();
			while (it != null && it.hasNext()) {
				BeanSchemaControl bs = (BeanSchemaControl) it.next();
				if (bs != null) {
					// Unlike the JSON builders, the class attribute comes from each bean's own
					// getTag(), falling back to that bean's runtime class name.
					String cls = (bs.getTag() == null ? bs.getClass().getName() : bs.getTag());
					// id counts written rows from 0, and null members do not use up an id. Because
					// of the post-increment, idx already holds id plus one when the events below
					// are built: the first row has id="0" and its ComposeEvent carries 1.
					buf.append ("<").append(listTag).append(" class=\"").append(cls).append("\" id=\"").append(idx++).append("\">");
					// beginElement runs after the opening tag is already in buf and gets the live
					// buffer through ComposeEvent; a null return adds nothing. afterElement
					// likewise runs after the bean's xmlData and before the closing tag.
					String before = (composer == null ? null : composer.beginElement(new ComposeEvent(this, idx, buf)));
					buf.append ((before == null ? "" : before));
					buf.append (bs.xmlData(identify, elementTag, keys));
					String after = (composer == null ? null : composer.afterElement(new ComposeEvent(this, idx, buf)));
					buf.append ((after == null ? "" : after));
					buf.append ("</").append(listTag).append(">");
				}
			}
		}
		buf.append ((rootTag == null ? "" : "</" + rootTag + ">"));
		return buf.toString();
	}
	/**
	 * Wraps two fixed strings in an anonymous ComposeInterface, so the same beforeTag and afterTag
	 * are inserted in every row. Either may be null to insert nothing on that side.
	 */
	protected String toXMLData(Collection<BeanSchemaInterface> list, String rootTag, String listTag, int identify, String elementTag, String[] keys, final String beforeTag, final String afterTag) {
		return toXMLData(list, rootTag, listTag, identify, elementTag, keys, new ComposeInterface() { public String beginElement(ComposeEvent e) { return beforeTag; } public String afterElement(ComposeEvent e) { return afterTag; } });
	}
	protected String toXMLDataWithLimit(int pageNo, int resultPerpage, Collection<BeanSchemaInterface> list, int identify, String elementTag, String[] keys) { return toXMLDataWithLimit(pageNo, resultPerpage, list, null, identify, elementTag, keys); }
	protected String toXMLDataWithLimit(int pageNo, int resultPerpage, Collection<BeanSchemaInterface> list, int identify, String[] keys) { return toXMLDataWithLimit(pageNo, resultPerpage, list, null, identify, null, keys); }
	protected String toXMLDataWithLimit(int pageNo, int resultPerpage, Collection<BeanSchemaInterface> list, String listTag, int identify, String elementTag, String[] keys) { return toXMLDataWithLimit(pageNo, resultPerpage, list, null, listTag, identify, elementTag, keys); }
	protected String toXMLDataWithLimit(int pageNo, int resultPerpage, Collection<BeanSchemaInterface> list, String rootTag, String listTag, int identify, String elementTag, String[] keys) { return toXMLDataWithLimit(pageNo, resultPerpage, list, rootTag, listTag, identify, elementTag, keys, null, null); }
	/**
	 * Paged form of the core XML writer, using the same window rules as toJSONArrayWithLimit. When
	 * resultPerpage is positive, <page> and <total> come right after the root opening tag and
	 * before the first row. Without a root tag they sit beside the rows.
	 */
	protected String toXMLDataWithLimit(int pageNo, int resultPerpage, Collection<BeanSchemaInterface> list, String rootTag, String listTag, int identify, String elementTag, String[] keys, ComposeInterface composer) {
		StringBuffer buf = new StringBuffer((rootTag == null ? "" : "<" + rootTag + ">"));
		if (list != null) {
			if (resultPerpage > 0) {
				buf.append ("<page>" + pageNo + "</page>");
				buf.append ("<total>" + list.size() + "</total>");
			}
			int fsRows = 0;
			listTag = (listTag == null || listTag.trim().length() <= 0 ? "row" : listTag);
			int idx = 0;
			Iterator it = list.iterator();
			while (it != null && it.hasNext()) {
				BeanSchemaControl bs = (BeanSchemaControl) it.next();
				if (bs != null) {
					fsRows ++;
					if (resultPerpage > 0) {
						int fsMinRow = (pageNo - 1) * resultPerpage;
						int fsMaxRow = pageNo * resultPerpage;
						if (fsMaxRow <= 0) fsMaxRow = resultPerpage;
						// For example, pageNo 2 with resultPerpage 5 keeps non-null beans 6 to 10,
						// and pageNo 0 or below keeps beans 1 to resultPerpage. The loop runs to
						// the end of the collection either way.
						if (!(fsRows > fsMinRow && fsRows <= fsMaxRow)) continue;
					}
					String cls = (bs.getTag() == null ? bs.getClass().getName() : bs.getTag());
					// idx advances only for rows inside the window, so ids restart at 0 on every
					// page. Beans 6 to 10 above get ids 0 to 4, not their overall positions.
					buf.append ("<").append(listTag).append(" class=\"").append(cls).append("\" id=\"").append(idx++).append("\">");
					String before = (composer == null ? null : composer.beginElement(new ComposeEvent(this, idx, buf)));
					buf.append ((before == null ? "" : before));
					buf.append (bs.xmlData(identify, elementTag, keys));
					String after = (composer == null ? null : composer.afterElement(new ComposeEvent(this, idx, buf)));
					buf.append ((after == null ? "" : after));
					buf.append ("</").append(listTag).append(">");
				}
			}
		}
		buf.append ((rootTag == null ? "" : "</" + rootTag + ">"));
		return buf.toString();
	}
	/**
	 * Fixed-string form of the paged writer. The toXMLDatasWithLimit overloads reach it, including
	 * the counter ones.
	 */
	protected String toXMLDataWithLimit(int pageNo, int resultPerpage, Collection<BeanSchemaInterface> list, String rootTag, String listTag, int identify, String elementTag, String[] keys, final String beforeTag, final String afterTag) {
		return toXMLDataWithLimit(pageNo, resultPerpage, list, rootTag, listTag, identify, elementTag, keys, new ComposeInterface() { public String beginElement(ComposeEvent e) { return beforeTag; } public String afterElement(ComposeEvent e) { return afterTag; } });
	}
	/**
	 * Appends to the element list, creating it on first use. A null bean is stored as is: it
	 * counts toward size(), and the serializers skip it.
	 */
	public void add(BeanSchemaInterface bean) {
		if (beanlist == null) beanlist = new Vector<BeanSchemaInterface>();
		beanlist.addElement(bean);
	}
	/**
	 * Appends the given list's members in order. A null argument changes nothing and does not
	 * create beanlist. The parameter beanList differs from the field beanlist only in letter case.
	 */
	public void addAll(List<BeanSchemaInterface> beanList) {
		if (beanList == null) return;
		if (beanlist == null) beanlist = new Vector<BeanSchemaInterface>();
		beanlist.addAll(beanList);
	}
	/**
	 * delete, deleteAlls and deleteAt act on the master list and pair with put; remove, removeAlls
	 * and removeAt do the same for the element list. Vector.remove drops only the first member
	 * equal to bean, and a list that was never created stays null.
	 */
	public void delete(BeanSchemaInterface bean) {
		if (masterlist == null) return;
		masterlist.remove(bean);
	}
	public void deleteAlls() {
		if (masterlist == null) return;
		masterlist.removeAllElements();
	}
	/**
	 * Out-of-range indexes, including negative ones and any index on a list never created, are
	 * ignored instead of throwing.
	 */
	public void deleteAt(int index) {
		if (masterlist == null) return;
		if (!(index < 0 || index >= masterlist.size())) masterlist.removeElementAt(index);
	}
	/**
	 * Returns null, not an empty enumeration, when nothing was ever added, so callers must check
	 * for null. After removeAlls the list exists, and an empty enumeration comes back.
	 */
	public Enumeration<BeanSchemaInterface> elements() {
		if (beanlist == null) return null;
		return beanlist.elements();
	}
	/**
	 * Appends a line for this class to the superclass text. Concatenating a Class gives "class "
	 * plus its full name, and the literal BeanSchemaProcess.class keeps this name even in
	 * subclasses.
	 */
	public String fetchVersion() {
		return super.fetchVersion() + BeanSchemaProcess.class + "=$Revision: 1.0 $\n";
	}
	/**
	 * Indexes at or beyond size() yield null, as does a list never created. A negative index
	 * reaches Vector.elementAt, which throws ArrayIndexOutOfBoundsException.
	 */
	public BeanSchemaInterface getBeanAt(int index) {
		if (beanlist == null) return null;
		if (index < beanlist.size()) return beanlist.elementAt(index);
		return null;
	}
	/**
	 * Has no effect until add or addAll has created the list. Vector.insertElementAt accepts 0 to
	 * size() and throws ArrayIndexOutOfBoundsException outside that range. insertMasterAt below
	 * follows the same rules for the master list.
	 */
	public void insertBeanAt(BeanSchemaInterface bean, int index) {
		if (beanlist == null) return;
		beanlist.insertElementAt(bean, index);
	}
	public void insertMasterAt(BeanSchemaInterface bean, int index) {
		if (masterlist == null) return;
		masterlist.insertElementAt(bean, index);
	}
	/**
	 * Like elements(), this returns null when the list was never created; iteratorMasters below
	 * does the same for masters.
	 */
	public Iterator<BeanSchemaInterface> iteratorElements() {
		if (beanlist == null) return null;
		return beanlist.iterator();
	}
	public Iterator<BeanSchemaInterface> iteratorMasters() {
		if (masterlist == null) return null;
		return masterlist.iterator();
	}
	public Enumeration<BeanSchemaInterface> masters() {
		if (masterlist == null) return null;
		return masterlist.elements();
	}
	/**
	 * Zero when the master list was never created, matching size() for elements.
	 */
	public int masterSize() {
		if (masterlist == null) return 0;
		return masterlist.size();
	}
	/**
	 * Appends to the master list, creating it on first use. Null beans are kept and later skipped
	 * by the serializers.
	 */
	public void put(BeanSchemaInterface bean) {
		if (masterlist == null) masterlist = new Vector<BeanSchemaInterface>();
		masterlist.addElement(bean);
	}
	/**
	 * Bulk form of put. A null argument does nothing and leaves masterlist uncreated.
	 */
	public void putAll(List<BeanSchemaInterface> beanList) {
		if (beanList == null) return;
		if (masterlist == null) masterlist = new Vector<BeanSchemaInterface>();
		masterlist.addAll(beanList);
	}
	/**
	 * Removes the first element-list member equal to bean; nothing happens when the list was never
	 * created.
	 */
	public void remove(BeanSchemaInterface bean) {
		if (beanlist == null) return;
		beanlist.remove(bean);
	}
	public void removeAlls() {
		if (beanlist == null) return;
		beanlist.removeAllElements();
	}
	/**
	 * Indexes outside 0 to size()-1 are ignored.
	 */
	public void removeAt(int index) {
		if (beanlist == null) return;
		if (!(index < 0 || index >= beanlist.size())) beanlist.removeElementAt(index);
	}
	public int size() {
		if (beanlist == null) return 0;
		return beanlist.size();
	}
	/**
	 * identify defaults to getDefaultConverter(), and type defaults to the sum of all four flags,
	 * 15, which selects every JSON section.
	 */
	public String toJSON() { return toJSON(getDefaultConverter()); }
	public String toJSON(int identify) { return toJSON(identify, XML_SCHEMA + XML_DATAS + XML_ELEMENTS + XML_MASTERS); }
	/**
	 * Produces one object: this bean's own jsonData text, then the element list, then the master
	 * list, each only when type selects it. XML_SCHEMA adds nothing to JSON. It is accepted only
	 * so that XML-style sums such as 3 or 15 still work here.
	 */
	public String toJSON(int identify, int type) {
		int alls = XML_SCHEMA + XML_DATAS + XML_ELEMENTS + XML_MASTERS;
		String separator = "";
		StringBuffer buf = new StringBuffer("{");
		// Data section for type sums 2, 3, 6, 10 and 15.
		if (type == XML_DATAS || type == XML_DATAS + XML_SCHEMA || type == XML_DATAS + XML_ELEMENTS || type == XML_DATAS + XML_MASTERS || type == alls) {
			// The separator becomes "," only after a section is written, so the first section never
			// starts with a comma.
			String data = jsonData(false, identify); buf.append (data); if (data.length() > 0) separator = ",";
		}
		// Element section for sums 4, 5, 6, 12 and 15. It is skipped when beanlist is null or
		// empty, so no empty array is written. It is keyed by getTag(), or else the class name,
		// through toJSONData without braces, and it always sets the separator for the master
		// section.
		if ((type == XML_ELEMENTS || type == XML_ELEMENTS + XML_SCHEMA || type == XML_ELEMENTS + XML_DATAS || type == XML_ELEMENTS + XML_MASTERS || type == alls) && beanlist != null && beanlist.size() > 0) {
			buf.append (separator); buf.append(toJSONData(getTag(), false, beanlist, identify, null)); separator = ",";
		}
		// Master section for sums 8, 9, 10, 12 and 15, also skipped when empty, with the same key
		// rule as the element section.
		if ((type == XML_MASTERS || type == XML_MASTERS + XML_SCHEMA || type == XML_MASTERS + XML_DATAS || type == XML_MASTERS + XML_ELEMENTS || type == alls) && masterlist != null && masterlist.size() > 0) {
			buf.append (separator); buf.append(toJSONData(getTag(), false, masterlist, identify, null));
		}
		// The result always ends with a closing brace and a newline.
		buf.append ("}\n");
		return buf.toString();
	}
	/**
	 * These overloads render beanlist through the protected toJSONArray. When omitted, tag
	 * defaults to getTag(), identify to getDefaultConverter(), keys to null and construct to true.
	 */
	public String toJSONArray() { return toJSONArray(getDefaultConverter()); }
	public String toJSONArray(int identify) { return toJSONArray(identify, null); }
	public String toJSONArray(int identify, String[] keys) { return toJSONArray(getTag(), beanlist, identify, keys); }
	public String toJSONArray(String tag) { return toJSONArray(tag, getDefaultConverter()); }
	public String toJSONArray(String tag, boolean construct) { return toJSONArray(tag, construct, beanlist, getDefaultConverter(), null); }
	/**
	 * Public entry for any collection. It passes a null arrayTag, so arrayTag is set only through
	 * the overload taking tag, arrayTag, construct and keys.
	 */
	public String toJSONArray(String tag, boolean construct, Collection list, int identify, String[] keys) { return toJSONArray(tag, null, construct, list, identify, keys); }
	public String toJSONArray(String tag, boolean construct, String[] keys) { return toJSONArray(tag, construct, beanlist, getDefaultConverter(), keys); }
	public String toJSONArray(String tag, int identify) { return toJSONArray(tag, identify, null); }
	public String toJSONArray(String tag, int identify, String[] keys) { return toJSONArray(tag, beanlist, identify, keys); }
	public String toJSONArray(String tag, Collection<BeanSchemaInterface> list, int identify, String[] keys) { return toJSONArray(tag, true, list, identify, keys); }
	public String toJSONArray(String tag, String arrayTag, boolean construct, String[] keys) { return toJSONArray(tag, arrayTag, construct, beanlist, getDefaultConverter(), keys); }
	public String toJSONArray(String tag, String[] keys) { return toJSONArray(tag, getDefaultConverter(), keys); }
	public String toJSONArray(String[] keys) { return toJSONArray(getDefaultConverter(), keys); }
	/**
	 * Paged counterparts of the toJSONArray overloads. The window applies to beanlist unless a
	 * list is passed, and braces are added unless construct is given.
	 */
	public String toJSONArrayWithLimit(int pageNo, int resultPerpage, int identify, String[] keys) { return toJSONArrayWithLimit(pageNo, resultPerpage, getTag(), beanlist, identify, keys); }
	public String toJSONArrayWithLimit(int pageNo, int resultPerpage, String tag, boolean construct) { return toJSONArrayWithLimit(pageNo, resultPerpage, tag, construct, beanlist, getDefaultConverter(), null); }
	public String toJSONArrayWithLimit(int pageNo, int resultPerpage, String tag, boolean construct, Collection<BeanSchemaInterface> list, int identify, String[] keys) { return toJSONArrayWithLimit(pageNo, resultPerpage, tag, null, construct, list, identify, keys); }
	public String toJSONArrayWithLimit(int pageNo, int resultPerpage, String tag, boolean construct, String[] keys) { return toJSONArrayWithLimit(pageNo, resultPerpage, tag, construct, beanlist, getDefaultConverter(), keys); }
	public String toJSONArrayWithLimit(int pageNo, int resultPerpage, String tag, int identify) { return toJSONArrayWithLimit(pageNo, resultPerpage, tag, identify, null); }
	public String toJSONArrayWithLimit(int pageNo, int resultPerpage, String tag, int identify, String[] keys) { return toJSONArrayWithLimit(pageNo, resultPerpage, tag, beanlist, identify, keys); }
	public String toJSONArrayWithLimit(int pageNo, int resultPerpage, String tag, Collection<BeanSchemaInterface> list, int identify, String[] keys) { return toJSONArrayWithLimit(pageNo, resultPerpage, tag, true, list, identify, keys); }
	public String toJSONArrayWithLimit(int pageNo, int resultPerpage, String tag, String arrayTag, boolean construct, String[] keys) { return toJSONArrayWithLimit(pageNo, resultPerpage, tag, arrayTag, construct, beanlist, getDefaultConverter(), keys); }
	public String toJSONArrayWithLimit(int pageNo, int resultPerpage, String tag, String[] keys) { return toJSONArrayWithLimit(pageNo, resultPerpage, tag, getDefaultConverter(), keys); }
	/**
	 * toJSONData overloads render beanlist through jsonData, with the same defaults as the
	 * toJSONArray family.
	 */
	public String toJSONData() { return toJSONData(getDefaultConverter()); }
	public String toJSONData(int identify) { return toJSONData(identify, null); }
	public String toJSONData(int identify, String[] keys) { return toJSONData(getTag(), beanlist, identify, keys); }
	public String toJSONData(String tag) { return toJSONData(tag, getDefaultConverter()); }
	public String toJSONData(String tag, boolean construct) { return toJSONData(tag, construct, beanlist, getDefaultConverter(), null); }
	public String toJSONData(String tag, boolean construct, String[] keys) { return toJSONData(tag, construct, beanlist, getDefaultConverter(), keys); }
	public String toJSONData(String tag, int identify) { return toJSONData(tag, identify, null); }
	public String toJSONData(String tag, int identify, String[] keys) { return toJSONData(tag, beanlist, identify, keys); }
	public String toJSONData(String tag, String[] keys) { return toJSONData(tag, getDefaultConverter(), keys); }
	public String toJSONData(String[] keys) { return toJSONData(getDefaultConverter(), keys); }
	/**
	 * Element-list forms of toJSONElements; construct defaults to true and identify to
	 * getDefaultConverter().
	 */
	public String toJSONDataElements(boolean construct, int identify, String keyField, String valueField) { return toJSONElements(construct, beanlist, identify, keyField, valueField); }
	public String toJSONDataElements(boolean construct, String keyField, String valueField) { return toJSONElements(construct, beanlist, getDefaultConverter(), keyField, valueField); }
	public String toJSONDataElements(String keyField, String valueField) { return toJSONElements(true, beanlist, getDefaultConverter(), keyField, valueField); }
	public String toJSONDataElements(String keyField, String valueField, int identify) { return toJSONElements(true, beanlist, identify, keyField, valueField); }
	/**
	 * Master-list counterparts of the toJSONData overloads, with the same defaults and key rule.
	 */
	public String toJSONMasterData() { return toJSONMasterData(getDefaultConverter()); }
	public String toJSONMasterData(int identify) { return toJSONMasterData(identify, null); }
	public String toJSONMasterData(int identify, String[] keys) { return toJSONData(getTag(), masterlist, identify, keys); }
	public String toJSONMasterData(String tag) { return toJSONMasterData(tag, getDefaultConverter()); }
	public String toJSONMasterData(String tag, boolean construct) { return toJSONData(tag, construct, masterlist, getDefaultConverter(), null); }
	public String toJSONMasterData(String tag, int identify) { return toJSONMasterData(tag, identify, null); }
	public String toJSONMasterData(String tag, int identify, String[] keys) { return toJSONData(tag, masterlist, identify, keys); }
	public String toJSONMasterData(String tag, String[] keys) { return toJSONMasterData(tag, getDefaultConverter(), keys); }
	public String toJSONMasterData(String[] keys) { return toJSONMasterData(getDefaultConverter(), keys); }
	/**
	 * Master-list forms of toJSONElements, always using getDefaultConverter().
	 */
	public String toJSONMasterElements(boolean construct, String keyField, String valueField) { return toJSONElements(construct, masterlist, getDefaultConverter(), keyField, valueField); }
	public String toJSONMasterElements(String keyField, String valueField) { return toJSONElements(true, masterlist, getDefaultConverter(), keyField, valueField); }
	/**
	 * Default type is 2 + 4 + 8 = 14, covering every section toJSONString handles; construct
	 * defaults to true.
	 */
	public String toJSONString(String elementTag, String masterTag) { return toJSONString(elementTag, masterTag, true, getDefaultConverter(), XML_DATAS + XML_ELEMENTS + XML_MASTERS); }
	public String toJSONString(String elementTag, String masterTag, boolean construct) { return toJSONString(elementTag, masterTag, construct, getDefaultConverter(), XML_DATAS + XML_ELEMENTS + XML_MASTERS); }
	public String toJSONString(String elementTag, String masterTag, boolean construct, int identify) { return toJSONString(elementTag, masterTag, construct, identify, XML_DATAS + XML_ELEMENTS + XML_MASTERS); }
	/**
	 * Variant of toJSON without the schema flag, with separate keys for the two lists and optional
	 * outer braces. Sections are chosen for sums 2, 6, 10 and 14 (data), 4, 6, 12 and 14
	 * (elements), and 8, 10, 12 and 14 (masters). A null elementTag or masterTag falls back to
	 * getTag() and then the class name inside toJSONData.
	 */
	public String toJSONString(String elementTag, String masterTag, boolean construct, int identify, int type) {
		int alls = XML_DATAS + XML_ELEMENTS + XML_MASTERS;
		String separator = "";
		StringBuffer buf = new StringBuffer((construct ? "{" : ""));
		if (type == XML_DATAS || type == XML_DATAS + XML_ELEMENTS || type == XML_DATAS + XML_MASTERS || type == alls) {
			String data = jsonData(false, identify); buf.append (data); if (data.length() > 0) separator = ",";
		}
		if ((type == XML_ELEMENTS || type == XML_ELEMENTS + XML_DATAS || type == XML_ELEMENTS + XML_MASTERS || type == alls) && beanlist != null && beanlist.size() > 0) {
			buf.append (separator); buf.append(toJSONData(elementTag, false, beanlist, identify, null)); separator = ",";
		}
		if ((type == XML_MASTERS || type == XML_MASTERS + XML_DATAS || type == XML_MASTERS + XML_ELEMENTS || type == alls) && masterlist != null && masterlist.size() > 0) {
			buf.append (separator); buf.append(toJSONData(masterTag, false, masterlist, identify, null));
		}
		// With construct false the output is a bare member list that still ends in a newline.
		buf.append ((construct ? "}\n" : "\n"));
		return buf.toString();
	}
	/**
	 * identify defaults to getDefaultConverter(), and type defaults to 15, which selects all four
	 * XML sections.
	 */
	public String toXML() { return toXML(getDefaultConverter()); }
	public String toXML(int identify) { return toXML(identify, XML_SCHEMA + XML_DATAS + XML_ELEMENTS + XML_MASTERS); }
	/**
	 * Writes the schema header, this bean's own data, the element list and the master list, in
	 * that order, as XML fragments. There is no enclosing root unless the schema section is
	 * chosen.
	 */
	public String toXML(int identify, int type) {
		int alls = XML_SCHEMA + XML_DATAS + XML_ELEMENTS + XML_MASTERS;
		String tag = "";
		StringBuffer buf = new StringBuffer();
		// Schema section for sums 1, 3, 5, 9 and 15. Its closing tag is held in tag and appended
		// only at the end, so the datas, collects and masters sections chosen with it are nested
		// inside <schema>. The collectclass attribute appears only when collectClass() returns a
		// class.
		if (type == XML_SCHEMA || type == XML_SCHEMA + XML_DATAS || type == XML_SCHEMA + XML_ELEMENTS || type == XML_SCHEMA + XML_MASTERS || type == alls) {
			buf.append ("<schema name=\"" + getClass().getName() + "\"");
			if (collectClass() != null) buf.append (" collectclass=\"" + collectClass().getName() + "\"");
			buf.append (" transactions=\"" + effectedTransactions() + "\"");
			buf.append (">"); buf.append (getSchema().toXML());
			tag = "</schema>";
		}
		if (type == XML_DATAS || type == XML_DATAS + XML_SCHEMA || type == XML_DATAS + XML_ELEMENTS || type == XML_DATAS + XML_MASTERS || type == alls) {
			// Datas section for sums 2, 3, 6, 10 and 15, holding xmlData(identify) for this bean
			// itself.
			buf.append ("<datas>");
			buf.append (xmlData(identify));
			buf.append ("</datas>");
		}
		// Collects section for sums 4, 5, 6, 12 and 15. It is written even when beanlist is null
		// or empty, giving <collects></collects>, because its rows are built without a root tag.
		if (type == XML_ELEMENTS || type == XML_ELEMENTS + XML_SCHEMA || type == XML_ELEMENTS + XML_DATAS || type == XML_ELEMENTS + XML_MASTERS || type == alls) {
			buf.append ("<collects>");
			buf.append (toXMLData(beanlist, identify, null));
			buf.append ("</collects>");
		}
		// Masters section for sums 8, 9, 10, 12 and 15. It is left out while masterlist is still
		// null, but an existing empty list still gives <masters></masters>.
		if ((type == XML_MASTERS || type == XML_MASTERS + XML_SCHEMA || type == XML_MASTERS + XML_DATAS || type == XML_MASTERS + XML_ELEMENTS || type == alls) && masterlist != null) {
			buf.append ("<masters>");
			buf.append (toXMLData(masterlist, identify, null));
			buf.append ("</masters>");
		}
		// Empty unless the schema section was opened; in that case this closes it after every
		// other section.
		buf.append (tag);
		return buf.toString();
	}
	/**
	 * toXMLData overloads render beanlist without a root element, so rows sit side by side. The
	 * list tag is "row" unless given, and identify comes from getDefaultConverter() when omitted.
	 */
	public String toXMLData() { return toXMLData(getDefaultConverter()); }
	public String toXMLData(int identify) { return toXMLData(identify, null); }
	public String toXMLData(int identify, String[] keys) { return toXMLData(beanlist, identify, keys); }
	public String toXMLData(String listTag, int identify, String elementTag) { return toXMLData(listTag, identify, elementTag, null); }
	public String toXMLData(String listTag, int identify, String elementTag, String[] keys) { return toXMLData(beanlist, listTag, identify, elementTag, keys); }
	public String toXMLData(String listTag, String elementTag) { return toXMLData(listTag, getDefaultConverter(), elementTag); }
	public String toXMLData(String listTag, String elementTag, String[] keys) { return toXMLData(listTag, getDefaultConverter(), elementTag, keys); }
	public String toXMLData(String[] keys) { return toXMLData(getDefaultConverter(), keys); }
	/**
	 * toXMLDatas overloads add a root element, which is "root" unless a root tag is passed.
	 */
	public String toXMLDatas() { return toXMLDatas(getDefaultConverter()); }
	public String toXMLDatas(int identify) { return toXMLDatas(identify, null); }
	public String toXMLDatas(int identify, String[] keys) { return toXMLData(beanlist, "root", null, identify, null, keys); }
	/**
	 * Only the root tag is chosen here. The list tag falls back to "row", and the element tag and
	 * keys are null.
	 */
	public String toXMLDatas(String rootTag) { return toXMLData(beanlist, rootTag, null, getDefaultConverter(), null, null); }
	public String toXMLDatas(String listTag, int identify, String elementTag) { return toXMLDatas("root", listTag, identify, elementTag, null); }
	public String toXMLDatas(String listTag, String elementTag) { return toXMLDatas(listTag, getDefaultConverter(), elementTag); }
	public String toXMLDatas(String rootTag, String listTag, int identify, String elementTag, String[] keys) { return toXMLData(beanlist, rootTag, listTag, identify, elementTag, keys); }
	public String toXMLDatas(String rootTag, String listTag, int identify, String elementTag, String[] keys, ComposeInterface composer) { return toXMLData(beanlist, rootTag, listTag, identify, elementTag, keys, composer); }
	public String toXMLDatas(String rootTag, String listTag, int identify, String elementTag, String[] keys, String beforeTag, String afterTag) { return toXMLData(beanlist, rootTag, listTag, identify, elementTag, keys, beforeTag, afterTag); }
	public String toXMLDatas(String rootTag, String listTag, String elementTag) { return toXMLDatas(rootTag, listTag, getDefaultConverter(), elementTag, null); }
	public String toXMLDatas(String rootTag, String listTag, String elementTag, String[] keys) { return toXMLDatas(rootTag, listTag, getDefaultConverter(), elementTag, keys); }
	/**
	 * counter adds an empty marker element at the start of every row through the beforeTag slot.
	 * With elementTag null each row begins with <cell />, and with elementTag "td" it begins with
	 * <td />. Without counter nothing is inserted.
	 */
	public String toXMLDatas(String rootTag, String listTag, String elementTag, String[] keys, boolean counter) { return toXMLDatas(rootTag, listTag, getDefaultConverter(), elementTag, keys, (counter ? (elementTag == null ? "<cell />" : "<" + elementTag + " />") : null), null); }
	/**
	 * The counter element comes before the caller's beforeTag; without counter the beforeTag alone
	 * goes first.
	 */
	public String toXMLDatas(String rootTag, String listTag, String elementTag, String[] keys, boolean counter, String beforeTag) { return toXMLDatas(rootTag, listTag, getDefaultConverter(), elementTag, keys, (counter ? (elementTag == null ? "<cell />" + (beforeTag == null ? "" : beforeTag) : "<" + elementTag + " />" + (beforeTag == null ? "" : beforeTag)) : beforeTag), null); }
	/**
	 * beforeTag is placed at the start of every row, after the opening list tag; nothing is added
	 * before the closing tag.
	 */
	public String toXMLDatas(String rootTag, String listTag, String elementTag, String[] keys, String beforeTag) { return toXMLDatas(rootTag, listTag, getDefaultConverter(), elementTag, keys, beforeTag, null); }
	public String toXMLDatas(String listTag, String elementTag, String[] keys) { return toXMLDatas("root", listTag, getDefaultConverter(), elementTag, keys); }
	public String toXMLDatas(String[] keys) { return toXMLDatas(getDefaultConverter(), keys); }
	/**
	 * Paged counterparts of toXMLDatas, with the same defaults plus the page window and the <page>
	 * and <total> elements from toXMLDataWithLimit.
	 */
	public String toXMLDatasWithLimit(int pageNo, int resultPerpage) { return toXMLDatasWithLimit(pageNo, resultPerpage, getDefaultConverter()); }
	public String toXMLDatasWithLimit(int pageNo, int resultPerpage, int identify) { return toXMLDatasWithLimit(pageNo, resultPerpage, identify, null); }
	public String toXMLDatasWithLimit(int pageNo, int resultPerpage, int identify, String[] keys) { return toXMLDataWithLimit(pageNo, resultPerpage, beanlist, "root", null, identify, null, keys); }
	public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String rootTag) { return toXMLDataWithLimit(pageNo, resultPerpage, beanlist, rootTag, null, getDefaultConverter(), null, null); }
	public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String listTag, int identify, String elementTag) { return toXMLDatasWithLimit(pageNo, resultPerpage, "root", listTag, identify, elementTag, null); }
	public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String listTag, String elementTag) { return toXMLDatasWithLimit(pageNo, resultPerpage, listTag, getDefaultConverter(), elementTag); }
	public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String rootTag, String listTag, int identify, String elementTag, String[] keys) { return toXMLDataWithLimit(pageNo, resultPerpage, beanlist, rootTag, listTag, identify, elementTag, keys); }
	public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String rootTag, String listTag, int identify, String elementTag, String[] keys, ComposeInterface composer) { return toXMLDataWithLimit(pageNo, resultPerpage, beanlist, rootTag, listTag, identify, elementTag, keys, composer); }
	public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String rootTag, String listTag, int identify, String elementTag, String[] keys, String beforeTag, String afterTag) { return toXMLDataWithLimit(pageNo, resultPerpage, beanlist, rootTag, listTag, identify, elementTag, keys, beforeTag, afterTag); }
	public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String rootTag, String listTag, String elementTag) { return toXMLDatasWithLimit(pageNo, resultPerpage, rootTag, listTag, getDefaultConverter(), elementTag, null); }
	public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String rootTag, String listTag, String elementTag, String[] keys) { return toXMLDatasWithLimit(pageNo, resultPerpage, rootTag, listTag, getDefaultConverter(), elementTag, keys); }
	/**
	 * Adds the same counter marker as the unpaged toXMLDatas, but only to rows inside the page
	 * window.
	 */
	public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String rootTag, String listTag, String elementTag, String[] keys, boolean counter) { return toXMLDatasWithLimit(pageNo, resultPerpage, rootTag, listTag, getDefaultConverter(), elementTag, keys, (counter ? (elementTag == null ? "<cell />" : "<" + elementTag + " />") : null), null); }
	/**
	 * Each written row gets the counter marker first and then beforeTag; without counter, only
	 * beforeTag is inserted.
	 */
	public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String rootTag, String listTag, String elementTag, String[] keys, boolean counter, String beforeTag) { return toXMLDatasWithLimit(pageNo, resultPerpage, rootTag, listTag, getDefaultConverter(), elementTag, keys, (counter ? (elementTag == null ? "<cell />" + (beforeTag == null ? "" : beforeTag) : "<" + elementTag + " />" + (beforeTag == null ? "" : beforeTag)) : beforeTag), null); }
	public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String rootTag, String listTag, String elementTag, String[] keys, String beforeTag) { return toXMLDatasWithLimit(pageNo, resultPerpage, rootTag, listTag, getDefaultConverter(), elementTag, keys, beforeTag, null); }
	public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String listTag, String elementTag, String[] keys) { return toXMLDatasWithLimit(pageNo, resultPerpage, "root", listTag, getDefaultConverter(), elementTag, keys); }
	public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String[] keys) { return toXMLDatasWithLimit(pageNo, resultPerpage, getDefaultConverter(), keys); }
	/**
	 * Master-list forms of the XML writers. toXMLMasterData() and the identify, keys and rootTag
	 * overloads wrap the rows in a root element, "root" by default.
	 */
	public String toXMLMasterData() { return toXMLMasterData(getDefaultConverter()); }
	public String toXMLMasterData(int identify) { return toXMLMasterData(identify, null); }
	public String toXMLMasterData(int identify, String[] keys) { return toXMLData(masterlist, "root", null, identify, null, keys); }
	public String toXMLMasterData(String rootTag) { return toXMLData(masterlist, rootTag, null, getDefaultConverter(), null, null); }
	/**
	 * The listTag overloads that take no rootTag write no root element, unlike the identify-only
	 * forms above.
	 */
	public String toXMLMasterData(String listTag, int identify, String elementTag) { return toXMLMasterData(listTag, identify, elementTag, null); }
	public String toXMLMasterData(String listTag, int identify, String elementTag, String[] keys) { return toXMLData(masterlist, listTag, identify, elementTag, keys); }
	public String toXMLMasterData(String listTag, String elementTag) { return toXMLMasterData(listTag, getDefaultConverter(), elementTag); }
	public String toXMLMasterData(String rootTag, String listTag, int identify, String elementTag, String[] keys) { return toXMLData(masterlist, rootTag, listTag, identify, elementTag, keys); }
	public String toXMLMasterData(String rootTag, String listTag, int identify, String elementTag, String[] keys, ComposeInterface composer) { return toXMLData(masterlist, rootTag, listTag, identify, elementTag, keys, composer); }
	public String toXMLMasterData(String rootTag, String listTag, int identify, String elementTag, String[] keys, String beforeTag, String afterTag) { return toXMLData(masterlist, rootTag, listTag, identify, elementTag, keys, beforeTag, afterTag); }
	/**
	 * Routed through the before/after overload with both strings null, so rows get no inserted
	 * text.
	 */
	public String toXMLMasterData(String rootTag, String listTag, String elementTag) { return toXMLMasterData(rootTag, listTag, getDefaultConverter(), elementTag, null, null, null); }
	public String toXMLMasterData(String rootTag, String listTag, String elementTag, String[] keys) { return toXMLMasterData(rootTag, listTag, getDefaultConverter(), elementTag, keys, null, null); }
	public String toXMLMasterData(String rootTag, String listTag, String elementTag, String[] keys, String beforeTag) { return toXMLMasterData(rootTag, listTag, getDefaultConverter(), elementTag, keys, beforeTag, null); }
	public String toXMLMasterData(String listTag, String elementTag, String[] keys) { return toXMLMasterData(listTag, getDefaultConverter(), elementTag, keys); }
	public String toXMLMasterData(String[] keys) { return toXMLMasterData(getDefaultConverter(), keys); }
	/**
	 * Lets the superclass wrap bean first. Then, when bean is a BeanSchema, this object takes over
	 * its two list references rather than copying them, so add, put or remove calls through either
	 * object change the same Vectors. A list that is still null in bean stays null here, and each
	 * side then creates its own list on the first add or put. This method changes the lists only
	 * for a BeanSchema argument.
	 */
	public void wrap(BeanSchemaInterface bean) {
		super.wrap(bean);
		if (bean == null) return;
		if (bean instanceof BeanSchema) {
			BeanSchema bs = (BeanSchema)bean;
			beanlist = bs.beanlist;
			masterlist = bs.masterlist;
		}
	}
}
