/*
 * Converts between "yyyy-MM" month strings, the Chinese "yyyy年MM月" display form and epoch
 * milliseconds, and groups arrearage fee records by that display month. groupDate turns each
 * arrearage entry into an EstateDetail under an EstateFeeModel keyed by its formatted start month.
 * DateComparator can then order those models by month, and getTotalAmount sums one model's fees.
 * Parse failures are printed and become 0 or an empty string rather than exceptions.
 */
package com.bellelin.coral.util;

import android.text.TextUtils;

import com.bellelin.coral.model.CoralPaymentEstateFee;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DateUtils {

    /**
     * Parses a display month such as "2015年03月" to epoch milliseconds at the start of that month
     * in the default time zone; unparsable text yields 0.
     */
    public static long getUnixTimestampByDate(String time) {
        long r = 0L;
        try {
            r = new SimpleDateFormat("yyyy年MM月", Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Rewrites "2015-03" as "2015年03月". Text after the month, as in "2015-03-10", is ignored by
     * the parse, and a parse failure returns the empty string.
     */
    public static String formatDate2Month(String dateStr) {
        String r = "";
        try {
            r = getDateByUnixTimestamp("yyyy年MM月", new SimpleDateFormat("yyyy-MM", Locale.CHINA).parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return r;
    }

    public static String getDateByUnixTimestamp(long time) {
        return getDateByUnixTimestamp("yyyy-MM-dd", new Date(time));
    }

    public static String getDateByUnixTimestamp(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * Orders models by month, latest first. For lhs 2015年03月 and rhs 2015年05月, cr is positive and
     * 1 is returned, so rhs sorts ahead. An empty lhs date returns -1 before rhs is checked.
     */
    public static class DateComparator implements Comparator<EstateFeeModel> {

        @Override
        public int compare(EstateFeeModel lhs, EstateFeeModel rhs) {
            int r = 1;
            if (TextUtils.isEmpty(lhs.date))
                r = -1;
            else if (TextUtils.isEmpty(rhs.date))
                r = 1;
            else {
                long cr = getUnixTimestampByDate(rhs.date) - getUnixTimestampByDate(lhs.date);
                if (cr > 0)
                    r = 1;
                else if (cr < 0)
                    r = -1;
                else
                    r = 0;
            }
            return r;
        }
    }

    public static class EstateFeeModel {
        public static class EstateDetail {
            public String payFee;
            public String resourceOutFeeId;
            public String resourceOutFeeName;
        }

        public String date;
        public List<EstateDetail> list;

        /**
         * Adds up each detail's payFee as converted by StringUtils.stringParseInt; list must be
         * non-null, which groupDate ensures for the models it builds.
         */
        public int getTotalAmount() {
            int cnt = 0;
            for (EstateDetail estateDetail : list) {
                cnt += StringUtils.stringParseInt(estateDetail.payFee);
            }
            return cnt;
        }
    }

    /**
     * Keeps groups in order of first appearance and finds a month's group by a linear scan. For
     * start times 2015-03, 2015-04, 2015-03 it yields 2015年03月 with two details, then 2015年04月
     * with one. Entries with empty or unparsable start times all share the group whose date is the
     * empty string.
     */
    public static List<EstateFeeModel> groupDate(CoralPaymentEstateFee doc) {
        List<EstateFeeModel> list = new ArrayList<>();

        for (CoralPaymentEstateFee.Data.ArrearageList arrearageList : doc.data.arrearageList) {
            boolean isAdd = false;
            EstateFeeModel model;
            for (Iterator<EstateFeeModel> iterator = list.iterator(); iterator.hasNext(); ) {
                model = iterator.next();
                if (model.date == null)
                    break;
                else if (model.date.equals(getDateStr(arrearageList))) {
                    EstateFeeModel.EstateDetail estateDetail = new EstateFeeModel.EstateDetail();
                    estateDetail.payFee = arrearageList.payFee;
                    estateDetail.resourceOutFeeId = arrearageList.resourceOutFeeId;
                    estateDetail.resourceOutFeeName = arrearageList.resourceOutFeeName;
                    model.list.add(estateDetail);
                    isAdd = true;
                    break;
                }
            }
            if (isAdd)
                continue;
            model = new EstateFeeModel();
            model.list = new ArrayList<>();
            model.date = getDateStr(arrearageList);
            EstateFeeModel.EstateDetail estateDetail = new EstateFeeModel.EstateDetail();
            estateDetail.payFee = arrearageList.payFee;
            estateDetail.resourceOutFeeId = arrearageList.resourceOutFeeId;
            estateDetail.resourceOutFeeName = arrearageList.resourceOutFeeName;
            model.list.add(estateDetail);
            list.add(model);
        }

        return list;
    }

    private static String getDateStr(CoralPaymentEstateFee.Data.ArrearageList arrearageList) {
        return TextUtils.isEmpty(arrearageList.startTime) ? "" : DateUtils.formatDate2Month(arrearageList.startTime);
    }
}
