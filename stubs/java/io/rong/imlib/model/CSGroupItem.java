// Stand-in for RongCloud IMLib's io.rong.imlib.model.CSGroupItem: a customer-service group offered for choice.
package io.rong.imlib.model;

public class CSGroupItem {
    private String id;
    private String name;

    public CSGroupItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
