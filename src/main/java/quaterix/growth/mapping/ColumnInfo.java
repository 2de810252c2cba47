/*
 * Describes one entity field that carries a JPA @Column annotation and keeps its @Id,
 * @GeneratedValue and @Temporal annotations. From the field's Java type and these annotations it
 * works out the SQLite column type and the column's constraints. fromField is the entry point and
 * returns null for fields without @Column.
 */
package quaterix.growth.mapping;

import java.lang.reflect.Field;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

public class ColumnInfo {

	private Field field;
	private Column column;
	private Id idAnnotation;
	private GeneratedValue generatedValue;
	private Temporal temporal;
	
	ColumnInfo(Field field, Column column){
		this.field= field;
		this.column= column;
		this.idAnnotation = field.getAnnotation(Id.class);
		if(idAnnotation!=null)
			this.generatedValue = field.getAnnotation(GeneratedValue.class);
		Class type = getType();
		if(type.equals(Date.class)||type.equals(Calendar.class))
		this.temporal = field.getAnnotation(Temporal.class);
	}
	
	/**
	 * Makes private fields accessible, so the Field returned by getField can be read and written
	 * later.
	 */
	public static ColumnInfo fromField(Field field){
		if (!field.isAccessible()) {
			field.setAccessible(true);
		}
		Column column = field.getAnnotation(Column.class);
		return (column!=null)?new ColumnInfo(field, column):null;
	}
	
	public String getFieldName(){
		return field.getName();
	}
	
	public String getColumnName(){
		return column.name();
	}
	
	public String getSqlType() 
	{
		Class type = getType();
		if (type.equals(boolean.class) || type.equals(Boolean.class))
			return "INTEGER";
		else if (type.equals(float.class) || type.equals(Float.class) || 
				type.equals(double.class) || type.equals(Double.class))
			return "REAL";
		else if (Number.class.equals(type.getSuperclass()) ||
				type.equals(int.class) || type.equals(short.class) || type.equals(long.class) || 
				type.equals(byte.class))
			return "INTEGER";
		else if (type.equals(byte[].class))
			return "BLOB";
		else if (temporal!=null && temporal.value()==TemporalType.DATE || type.equals(java.sql.Date.class))
			return "DATE";
		else if (temporal!=null && temporal.value()==TemporalType.TIME || type.equals(Time.class))
			return "TIME";
		else if (type.equals(Date.class) || type.equals(Calendar.class) || type.equals(Timestamp.class))
			return "TIMESTAMP";
		else
			return (column.length() > 0) ? 
					"VARCHAR(" + column.length() + ")" : 
					"TEXT";
	}
	
	public Field getField() {
		return field;
	}

	public Class getType() {
		return field.getType();
	}

	public boolean isId() {
		return idAnnotation != null;
	}


	/**
	 * True only for an id field whose generation strategy is IDENTITY.
	 */
	public boolean isIdentity() {
		return isId() && this.generatedValue!=null &&
				this.generatedValue.strategy() == GenerationType.IDENTITY;
	}


	/**
	 * Id columns count as unique even if column.unique is false.
	 */
	public boolean isUnique() {
		return isId() || this.column.unique();
	}

	public boolean isNullable() {
		return !isId() && this.column.nullable();
	}

}
