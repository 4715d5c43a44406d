/*
 * Describes one table column and renders it as an SQL column definition, which DbTable.create
 * joins into a create-table statement.
 */
package com.norlario.cherongyi.util.db;

public class DbField {
    private String name;
    private String type;
    private int size;
    private boolean isPK,notNull;

    public DbField() {
    }

    public DbField(String name, String type, int size) {
        this(name, type, size,false,false);
    }
    public DbField(String name, String type, int size,boolean isPK) {
        this(name, type, size,isPK,false);
    }
    public DbField(String name, String type, int size,boolean isPK,boolean notNull) {
        this.name = name;
        this.type = type;
        this.size = size;
        this.isPK = isPK;
        this.notNull = notNull;
    }
    public String getSql(){
        // Example: ("id", "integer", 11, true) gives "id integer(11) primary key"; setting notNull
        // appends " not null".
        return name+" "+type+"("+size+")"+(isPK?" primary key":"")+(notNull?" not null":"");
    }

    @Override
    public String toString() {
        // Returns the same text, so string concatenation in DbTable.create uses it.
        return getSql();
    }
}
