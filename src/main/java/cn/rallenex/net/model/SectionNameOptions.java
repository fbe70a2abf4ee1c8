/*
 * Plain holder of two strings, Name and Value, with no behavior.
 */
package cn.rallenex.net.model;

public class SectionNameOptions {
    public String Name;
    public String Value;
}
