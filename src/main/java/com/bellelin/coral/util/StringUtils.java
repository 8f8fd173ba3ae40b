/*
 * Static helpers for string handling. They convert dates and money amounts, turn service and
 * payment codes into labels and icon resources, parse numbers leniently, half/full-width convert
 * text and compute a SHA-1 request signature. Most methods give an empty string, "0", 0 or a
 * default label instead of throwing on null, empty or unknown input.
 */
package com.bellelin.coral.util;

import android.text.TextUtils;

import com.bellelin.coral.R;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StringUtils {

    //用于签名的密钥（密钥）
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String APP_SECRET = "YOUR_APP_SECRET";
    //北京上海重庆天津
    private static final String[] muniCode = {"310000", "120000", "110000", "500000"};

    private StringUtils() {
    }

    /**
     * 时间格式化
     *
     * @param time      时间字符串
     * @param oldFormat time的原始格式
     * @param newFormat 转换新的格式
     * @return 返回新的时间字符串
     */
    public static String formatTime(String time, String oldFormat, String newFormat) {
        String formatTime;
        // Both formats are built on each call; on a parse failure the method returns null rather
        // than throwing.
        SimpleDateFormat sdf = new SimpleDateFormat(oldFormat);
        SimpleDateFormat sdf1 = new SimpleDateFormat(newFormat);
        Date date;
        try {
            date = sdf.parse(time);
            formatTime = sdf1.format(date);
        } catch (ParseException e) {
            formatTime = null;
            e.printStackTrace();
        }
        return formatTime;
    }

    /**
     * 从接口返回的时间数据来获取 时间的天
     *
     * @param raw_addTime 接口返回的原始时间数据
     * @return 时间的天
     */
    public static String getDateFromRawAddTime(String raw_addTime) {
        // Takes the third dash-separated field and keeps its first two chars, e.g. "2016-05-20
        // 10:30" splits into "2016", "05", "20 10:30" and yields "20"; fewer than three fields
        // give "".
        String date = "";
        if (raw_addTime != null) {
            String[] addTime = raw_addTime.split("-");
            date = addTime.length > 2 ? addTime[2] : "";
            if (date.length() > 2) {
                date = date.substring(0, 2);
            }
        }
        return date;
    }

    /**
     * 从接口返回的时间数据来获取 时间的年
     *
     * @param raw_addTime 接口返回的原始时间数据
     * @return 时间的年
     */
    public static String getYearFromRawAddTime(String raw_addTime) {
        // Returns the text before the first dash, e.g. "2016-05-20" gives "2016"; a string without
        // a dash is returned whole.
        String month = "";
        if (raw_addTime != null) {
            String[] addTime = raw_addTime.split("-");
            month = addTime.length > 0 ? addTime[0] : "";
        }
        return month;
    }

    /**
     * 从接口返回的时间数据来获取 时间的月
     *
     * @param raw_addTime 接口返回的原始时间数据
     * @return 时间的月
     */
    public static String getMonthFromRawAddTime(String raw_addTime) {
        // Returns the second dash-separated field, e.g. "2016-05-20" gives "05", or "" when there
        // is no dash.
        String month = "";
        if (raw_addTime != null) {
            String[] addTime = raw_addTime.split("-");
            month = addTime.length > 1 ? addTime[1] : "";
        }
        return month;
    }

    public static int typeProNameFamilyService(String proName) {

        // Maps a service name to its order icon; unknown names and null get the same icon as the
        // first entry.
        int imgID = 0;
        if ("家电维修".equals(proName)) {
            imgID = R.drawable.icon_order_service_1;
        } else if ("电脑维修".equals(proName)) {
            imgID = R.drawable.icon_order_service_2;
        } else if ("电路维修".equals(proName)) {
            imgID = R.drawable.icon_order_service_3;
        } else if ("室内施工".equals(proName)) {
            imgID = R.drawable.icon_order_service_4;
        } else if ("保姆看护".equals(proName)) {
            imgID = R.drawable.icon_order_service_5;
        } else if ("家装治理".equals(proName)) {
            imgID = R.drawable.icon_order_service_6;
        } else if ("搬家搬运".equals(proName)) {
            imgID = R.drawable.icon_order_service_7;
        } else if ("保洁清洗".equals(proName)) {
            imgID = R.drawable.icon_order_service_8;
        } else if ("报事报修".equals(proName)) {
            imgID = R.drawable.icon_order_service_9;
        } else {
            imgID = R.drawable.icon_order_service_1;
        }

        return imgID;
    }

    public static Object[] type2Arr(int t) {

        // Fills three slots: index 0 the type icon, index 1 the label and index 2 the order icon.
        // Values not listed, such as 2, 6 or 8, fall into the default case.
        Object[] arr = new Object[3];

        switch (t) {
            case 1:
                arr[0] = R.drawable.icon_jdwh;
                arr[1] = "家电维修";
                arr[2] = R.drawable.icon_order_service_1;
                break;
            case 3:
                arr[0] = R.drawable.icon_jdqx;
                arr[1] = "保洁清洗";
                arr[2] = R.drawable.icon_order_service_8;
                break;
            case 4:
                arr[0] = R.drawable.icon_dlgz_2;
                arr[1] = "电脑维修";
                arr[2] = R.drawable.icon_order_service_2;
                break;
            case 5:
                arr[0] = R.drawable.icon_dlgz_1;
                arr[1] = "电路维修";
                arr[2] = R.drawable.icon_order_service_3;
                break;
            case 7:
                arr[0] = R.drawable.icon_bsbx;
                arr[1] = "报事报修";
                arr[2] = R.drawable.icon_order_service_9;
                break;
            case 9:
                arr[0] = R.drawable.icon_bmkh;
                arr[1] = "保姆看护";
                arr[2] = R.drawable.icon_order_service_5;
                break;
            case 10:
                arr[0] = R.drawable.icon_jzzl;
                arr[1] = "家装治理";
                arr[2] = R.drawable.icon_order_service_6;
                break;
            case 11:
                arr[0] = R.drawable.icon_bjby;
                arr[1] = "搬家搬运";
                arr[2] = R.drawable.icon_order_service_7;
                break;
            default:
                arr[0] = R.drawable.icon_msg_jdwx;
                arr[1] = "类型错误";
                arr[2] = R.drawable.bg_default_image_view;
                break;

        }


        return arr;
    }

    public static String serviceStatus2Str(String serviceStatus) {


        String sta = "";

        // Unknown letters and empty input both give "", so the caller cannot tell them apart.
        if (TextUtils.isEmpty(serviceStatus)) {
            return sta = "";
        }

        if (serviceStatus.equals("B")) {
            sta = "待服务";
        } else if (serviceStatus.equals("A")) {
            sta = "待处理";
        } else if (serviceStatus.equals("C")) {
            sta = "待完成";
        } else if (serviceStatus.equals("D")) {
            sta = "结单";
        } else if (serviceStatus.equals("E")) {
            sta = "关闭";
        }


        return sta;
    }

    public static String paymentStatus2Str(String status) {

        // Known payment codes become labels, an unknown code is returned unchanged, and null or
        // empty gives "".
        if (TextUtils.isEmpty(status)) {
            return status = "";
        }
        if (status.equals("W")) {
            status = "待付款";
        } else if (status.equals("A")) {
            status = "已付款";
        } else if (status.equals("P")) {
            status = "处理中";
        } else if (status.equals("S")) {
            status = "交易成功";
        } else if (status.equals("F")) {
            status = "交易失败";
        }

        return status;
    }

    public static String formatEmptyStr(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str;
    }

    public static String formatNumberStr(String str) {
        double result;
        String resu = "0.00";
        // Parses the value in hundredths and shows two decimals, e.g. "12345" gives "123.45" and
        // "1 000" (space removed) gives "10.00"; empty, "0" or unparseable input gives "0.00".
        if (!TextUtils.isEmpty(str) && !str.equals("0")) {
            try {
                result = Double.parseDouble(str.replace(" ", ""));
                DecimalFormat df = new DecimalFormat("#0.00");
                resu = df.format(result / 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resu;
    }

    public static String formatIntegerStr(String str) {
        String resu = "0";
        if (!TextUtils.isEmpty(str) && !str.equals("0")) {
            try {
                // Integer division drops the remainder, e.g. "12345" gives "123" and "99" gives
                // "0"; the value must be a whole number, or the result stays "0".
                long result = Long.parseLong(str.replace(" ", ""));
                resu = String.valueOf(result / 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resu;
    }

    public static String changeOrderType(String str) {
        String typeValue = "";
        // Maps "01", "02" and "03" to "C", "B" and "A", and anything else to ""; str must not be
        // null.
        if (str.equals("01")) {
            typeValue = "C";
        } else if (str.equals("02")) {
            typeValue = "B";
        } else if (str.equals("03")) {
            typeValue = "A";
        }

        return typeValue;
    }


    /**
     * The stringParse* methods return 0 for null, empty or unparseable input, swallowing the
     * exception.
     */
    public static int stringParseInt(String str) {
        int num = 0;
        try {
            num = Integer.parseInt(str);
        } catch (Exception e) {

        }
        return num;
    }

    public static double stringParseDouble(String str) {
        double num = 0;
        try {
            num = Double.parseDouble(str);
        } catch (Exception e) {

        }
        return num;
    }

    public static long stringParseLong(String str) {
        long num = 0;
        try {
            num = Long.parseLong(str);
        } catch (Exception e) {

        }
        return num;
    }

    public static float stringParseFloat(String str) {
        float num = 0;
        try {
            num = Float.parseFloat(str);
        } catch (Exception e) {

        }
        return num;
    }

    /**
     * Null arguments are left out of the signature, while sort=7 and offset_type=1 are always
     * included.
     */
    public static String getSign(String category, String latitude, String longitude, String radius, String page, String platform) {
        String appkey = APP_KEY;
        String secret = APP_SECRET;

        /**
         * 按照参数名升序排序
         */
        Map<String, String> paramMap = new HashMap<>();

        if (category != null) {
            paramMap.put("category", category);
        }
        if (radius != null) {
            paramMap.put("radius", radius);
        }
        if (platform != null) {
            paramMap.put("platform", platform);
        }
        if (latitude != null) {
            paramMap.put("latitude", latitude);
        }
        if (longitude != null) {
            paramMap.put("longitude", longitude);
        }
        if (page != null) {
            paramMap.put("page", page);
        }
        paramMap.put("sort", "7");
        paramMap.put("offset_type", "1");

        Set<String> keySet = paramMap.keySet();
        String[] keyArray = keySet.toArray(new String[keySet.size()]);
        // Sorting gives the fixed key order category, latitude, longitude, offset_type, page,
        // platform, radius, sort. With only category "1" and page "2" set, the body is
        // "category1offset_type1page2sort7", wrapped between APP_KEY and APP_SECRET.
        Arrays.sort(keyArray);
        StringBuilder sb = new StringBuilder();
        sb.append(appkey);
        for (String k : keyArray) {
            sb.append(k).append(paramMap.get(k));
        }
        sb.append(secret);

        String codes = sb.toString();
        String res;
        try {
            byte[] input = codes.getBytes(Charset.forName("UTF-8"));
            MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
            byte[] digest = mDigest.digest(input);
            // 摘要转为十六进制字符串
            char DIGITS_LOWER[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            int l = digest.length;
            // Two hex characters per digest byte, so SHA-1's 20 bytes become 40 characters.
            char[] out = new char[l << 1];

            for (int i = 0, j = 0; i < l; i++) {
                // Masking before the shift stops sign extension of negative bytes, e.g. byte -1
                // (0xFF) gives index 15 for both nibbles, i.e. "ff".
                out[j++] = DIGITS_LOWER[(0xF0 & digest[i]) >>> 4];
                out[j++] = DIGITS_LOWER[0x0F & digest[i]];
            }
            // The digits are built lowercase and then upper-cased, so the signature is uppercase
            // hex.
            res = new String(out).toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            res = "";
        }

        return res;
    }

    /**
     * 转全角的函数(SBC case)
     * <p/>
     * 全角空格为12288，半角空格为32
     * 其他字符半角(33-126)与全角(65281-65374)的对应关系是：均相差65248
     * <p/>
     * 任意字符串:input
     * return:全角字符串
     */
    public static String convertSBC(String input) {
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // A space gets the ideographic space; every other char below 127 is shifted by 65248,
            // including control chars below 33.
            if (c[i] == ' ') {
                c[i] = '\u3000';
            } else if (c[i] < '\177') {
                c[i] = (char) (c[i] + 65248);

            }
        }
        return new String(c);
    }


    /**
     * 将全角字符转为半角字符
     *
     * @param input 任意字符串
     * @return 半角字符串
     */
    public static String convertDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            // Only the full-width range 65281–65374 is shifted back, e.g. 65313 becomes 65 ('A');
            // other chars, including CJK text, pass through unchanged.
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }

        return new String(c);
    }

    public static boolean isMunicipality(String code) {
        boolean isMuni = false;

        for (String mCode : muniCode) {
            // Needs an exact match; null never matches, so it returns false.
            if (mCode.equals(code)) {
                isMuni = true;
                break;
            }
        }

        return isMuni;
    }

    public static int getActionType(String action) {
        // Blank or whitespace-only input gives -1.
        if (isEmpty(action)) {
            return -1;
        }

        // Any action containing "ptqc" gives 0, even a longer string such as "xptqc".
        if (action.contains("ptqc")) {
            return 0;
        }

        ArrayList<String> types = new ArrayList<>();
        types.add("ptqc");
        types.add("ht");
        types.add("wbd");
        types.add("zx");
        types.add("zxqc");

        // Other actions must match an entry exactly, e.g. "zx" gives 3 and "zxqc" gives 4;
        // anything else gives -1.
        return types.indexOf(action);
    }

    public static boolean isEmpty(String str) {
        // Unlike TextUtils.isEmpty, a string of only whitespace also counts as empty.
        return str == null || str.trim().isEmpty();
    }
}
