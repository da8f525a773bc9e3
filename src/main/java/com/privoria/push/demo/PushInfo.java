/*
 * Plain holder of one push in public fields, filled either through the full constructor or field
 * by field after the empty one.
 */
package com.privoria.push.demo;

/**
 * One scheduled push. Ordered by time, earliest first, and by id at equal times, so that no two
 * pushes are merged in the sorted set.
 */
public class PushInfo implements Comparable<PushInfo> {
    public long time;
    public String title;
    public String description;
    public String icon;
    public int id;
    public long delay;
    public int countLeft;

    public PushInfo() {
    }

    public PushInfo(long time, int id, String title, String description, String icon, int countLeft, long delay) {
        this.time = time;
        this.id = id;
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.countLeft = countLeft;
        this.delay = delay;
    }

    @Override
    public int compareTo(PushInfo other) {
        if (time != other.time)
            return Long.compare(time, other.time);
        // Equal times, say 5000, fall back to ids, so id 1 sorts before id 2; equal time and id
        // compare as 0, so a sorted set keeps only one.
        return Integer.compare(id, other.id);
    }
}
