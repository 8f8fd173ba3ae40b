/*
 * Plain data holder for a content entry, with all top-level fields as strings, plus a nested list
 * of template items that can be ordered by their Integer sequence. The nested type's compareTo
 * defines that order for callers such as Collections.sort. Nothing in this class sorts the list
 * itself.
 */
package com.bellelin.coral.model;

import java.util.List;

public class CoralADHJCS {
    public String contentType;
    public String contentName;
    public String contentCity;
    /**
     * Kept as a string here, unlike the nested item's Integer sequence, so it plays no part in the
     * nested ordering.
     */
    public String sequence;
    public String carousel;
    public String merchant;
    public String itemType;
    public String url;
    public String itemContentId;
    public String location;
    public String productTypeCode;
    public String limitTimeType ;
    public String limitBeginTime;
    public String limitEndTime;
    public String toBeginTime;
    public String remainTime;

    public String channelNum;
    public String channePicUrl;
    public String marked;
    public String subtitle;
    public String isExist;

    public String redirectType;
    public String redirectpath;

    public String cutover;
    public String templateId;
    public String templateNum;
    public String content;

    /**
     * Nothing here orders this list; sort it with the items' compareTo to get ascending sequence
     * order.
     */
    public List<ChannelTemplateContent> channelTemplateContentList;

    /**
     * Ordered by ascending sequence; equal sequences compare as 0.
     */
    public static class ChannelTemplateContent implements Comparable<Object> {
        public String templateContentId;
        public String templateId;
        public Integer sequence;
        public String productId;
        public String productName;
        public String productSubtitle;
        public String redirectType;
        public String redirectPath;
        public String templateImg;
        public String rawAddTime;
        public String rowUpdateTime;
        public String toBeginTime;
        public String remainTime;

        @Override
        public int compareTo(Object o) {
            if (this == o) {
                return 0;
            }

            // A non-null item is placed before a null argument.
            if (o == null) {
                return -1;
            }

            if (o instanceof ChannelTemplateContent) {
                ChannelTemplateContent in = (ChannelTemplateContent) o;
                // A null sequence sorts before any non-null sequence.
                if (this.sequence == null || in.sequence == null) {
                    // Worked cases: null against 3 gives -1, 3 against null gives 1, and null
                    // against null gives 0 because both references are null.
                    return this.sequence == in.sequence ? 0 : (this.sequence == null ? -1 : 1);
                }
                // Integer.compare returns the sign without subtracting, so extreme values cannot
                // overflow; for example, 2 against 5 is negative.
                return Integer.compare(this.sequence.intValue(), in.sequence.intValue());
            }
            // A foreign type returns -1.
            return -1;
        }
    }
}
