/*
 * Pairs a label with its value, both kept as strings.
 */
package app.forum.model;

public class StatisticItem {
    public String label;
    public String value;
}
