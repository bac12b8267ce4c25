/*
 * Holds one menu row: the label, which click handlers match against the style names, and a
 * ready-formatted statistics string such as a count with its unit.
 */
package com.galravia.decoratehouse.album.menu;

public class StatisticsText {
    private String text;
    private String statistics;


    public StatisticsText(String text , String statistics) {
        this.text = text;
        this.statistics = statistics;
    }

    public static StatisticsText createInstance(String text , String statistics){
        return new StatisticsText(text,statistics);
    }


    public String getStatistics() {
        return statistics;
    }

    public void setStatistics(String statistics) {
        this.statistics = statistics;
    }


    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }


}
