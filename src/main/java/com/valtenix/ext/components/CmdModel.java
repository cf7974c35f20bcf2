/*
 * A plain holder with one public name field and no behavior.
 */
package com.valtenix.ext.components;

public   class CmdModel {
    public String name;
}
