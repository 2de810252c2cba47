/*
 * Uses reflection to build table metadata for an entity class. The table name comes from @Table,
 * or else the class's simple name. Named queries come from @NamedQueries, and a ColumnInfo is made
 * for each @Column field in the class and its superclasses. The lookup methods scan these by name,
 * or look for the @Id column.
 */
package quaterix.growth.mapping;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

public class TableInfo {

	private Class<?> entityClass;
	private NamedQuery[] namedQueries;
	private String tableName;
	private Set<ColumnInfo> columns;

	TableInfo(Class<?> entityClass, String tableName){
		this.entityClass=entityClass;
		this.tableName = tableName;
		
		NamedQueries queries = entityClass.getAnnotation(NamedQueries.class);
		if(queries!=null) namedQueries = queries.value();
		
		columns = new HashSet<ColumnInfo>();
		HashSet<String> fieldNames = new HashSet<String>();
		// Walk up the class hierarchy; fields declared in subclasses take precedence
		do{
			Field[] fs = entityClass.getDeclaredFields();
			for(Field f: fs){
				// A field already taken from a subclass hides a superclass field with the same
				// name. Only annotated fields are recorded, so an unannotated subclass field hides
				// nothing.
				if(fieldNames.contains(f.getName()))continue;
				ColumnInfo col = ColumnInfo.fromField(f);
				if(col!=null) {
					fieldNames.add(f.getName());
					columns.add(col);
				}
			}
			// This assigns to the parameter, which shadows the field, so the entityClass field
			// keeps the original class for getEntityName.
			entityClass = entityClass.getSuperclass();
		}while(entityClass!=null);
	}

	public static TableInfo fromClass(Class<?> cls){
		Table tab = cls.getAnnotation(Table.class);
		TableInfo table= null;
		if(tab!=null)
			table = new TableInfo(cls, tab.name());
		else 
			table = new TableInfo(cls, cls.getSimpleName());
		return table;
	}

	public String getEntityName(){
		return entityClass.getSimpleName();
	}

	public void setTableName(String tableName){
		this.tableName=tableName;
	}

	public String getTableName(){
		return tableName;
	}

	public NamedQuery findNamedQuery(String name){
		NamedQuery q = null;
		if(namedQueries != null)
			for(NamedQuery nq: namedQueries)
				if(nq.name().equals(name)){
					return nq;
				}
		return q;
	}

	public ColumnInfo findColumn(String fieldName){
		for(ColumnInfo c: columns)
		if(c.getFieldName().equals(fieldName)){
			return c;
		}
		return null;
	}

	public Set<ColumnInfo> getColumns(){
		return columns;
	}

	public ColumnInfo findIdColumn() {
		for(ColumnInfo c: columns) {
			if(c.isId()){
				return c;
			}
		}
		return null;
	}

}
