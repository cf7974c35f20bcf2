/**
 * Opens every package to reflection, so Rhino scripts can call these classes' methods.
 */
open module com.valtenix {
    requires java.base;
    requires java.desktop;
    requires java.logging;
    requires java.sql;
    requires java.xml;
    requires jdk.httpserver;
    requires org.mozilla.rhino;
}
