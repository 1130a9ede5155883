/*
 * Maps a language code to fixed UI strings for dialog buttons, dialog titles and a "don't show
 * today" checkbox label. Each method lowercases the code with the English locale and compares it
 * to "ko", "en", "ja", "th" and "id" in turn, returning the literal of the first match. Any other
 * code, including regional forms such as "en-US" or "zh_TW", falls through to the final branch.
 * The methods share no state, so they can be called in any order and from any thread.
 */
package com.linecorp.pion.promotion.util;

import java.util.Locale;

public class LocalizationHelper {
    /**
     * Button's title
     */
    public static class Button {
        /** Localized Yes Button title */
        public static String Yes( String languageCode ){
            // Lowercasing with Locale.ENGLISH keeps the match independent of the device locale, so
            // "EN" or "Ko" still match. A null code throws NullPointerException here. Because the
            // comparison is exact equality, "en_US" does not match "en" and gets the last branch.
            if(languageCode.toLowerCase(Locale.ENGLISH).equals("ko"))
                return "예";
            else if(languageCode.toLowerCase(Locale.ENGLISH).equals("en"))
                return "YES";
            else if(languageCode.toLowerCase(Locale.ENGLISH).equals("ja"))
                return "はい";
            else if(languageCode.toLowerCase(Locale.ENGLISH).equals("th"))
                return "ตกลง";
            else if(languageCode.toLowerCase(Locale.ENGLISH).equals("id"))
                return "Ya";
            else
                return "是";
        }

        /** Localized no Button title */
        public static String No( String languageCode ){
            // Same five-way chain as Yes; a code that matches none of the five gets the last
            // branch.
            if(languageCode.toLowerCase(Locale.ENGLISH).equals("ko"))
                return "아니오";
            else if(languageCode.toLowerCase(Locale.ENGLISH).equals("en"))
                return "NO";
            else if(languageCode.toLowerCase(Locale.ENGLISH).equals("ja"))
                return "いいえ";
            else if(languageCode.toLowerCase(Locale.ENGLISH).equals("th"))
                return "ยกเลิก";
            else if(languageCode.toLowerCase(Locale.ENGLISH).equals("id"))
                return "Tidak";
            else
                return "否";
        }

        /** Localized Ok Button title */
        public static String Ok( String languageCode ){
            // "id" returns the same "OK" as "en", and the fallback returns the same text as the
            // "ja" branch.
            if(languageCode.toLowerCase(Locale.ENGLISH).equals("ko"))
                return "확인";
            else if(languageCode.toLowerCase(Locale.ENGLISH).equals("en"))
                return "OK";
            else if(languageCode.toLowerCase(Locale.ENGLISH).equals("ja"))
                return "確認";
            else if(languageCode.toLowerCase(Locale.ENGLISH).equals("th"))
                return "ตกลง";
            else if(languageCode.toLowerCase(Locale.ENGLISH).equals("id"))
                return "OK";
            else
                return "確認";
        }
    }

    /**
     * Dialog Title
     */
    public static class DialogTitle {
        /** Localized Alarm title */
        public static String Alarm( String languageCode ){
            // Title for notice dialogs, chosen by the same five-way chain with a fallback branch.
            if(languageCode.toLowerCase(Locale.ENGLISH).equals("ko"))
                return "알림";
            else if(languageCode.toLowerCase(Locale.ENGLISH).equals("en"))
                return "Notice";
            else if(languageCode.toLowerCase(Locale.ENGLISH).equals("ja"))
                return "お知らせ";
            else if(languageCode.toLowerCase(Locale.ENGLISH).equals("th"))
                return "ประกาศ";
            else if(languageCode.toLowerCase(Locale.ENGLISH).equals("id"))
                return "PENGUMUMAN";
            else
                return "通知";
        }

        /** Localized confirm title */
        public static String Confirm( String languageCode ){
            // For "ko" this returns the same string as Button.Ok("ko").
            if(languageCode.toLowerCase(Locale.ENGLISH).equals("ko"))
                return "확인";
            else if(languageCode.toLowerCase(Locale.ENGLISH).equals("en"))
                return "Confirm";
            else if(languageCode.toLowerCase(Locale.ENGLISH).equals("ja"))
                return "確認";
            else if(languageCode.toLowerCase(Locale.ENGLISH).equals("th"))
                return "ยืนยัน";
            else if(languageCode.toLowerCase(Locale.ENGLISH).equals("id"))
                return "Konfirmasi";
            else
                return "确认";
        }

        /** Localized input title */
        public static String Input( String languageCode ){
            // Input title; unlisted codes get the last branch, as in the other methods.
            if(languageCode.toLowerCase(Locale.ENGLISH).equals("ko"))
                return "입력";
            else if(languageCode.toLowerCase(Locale.ENGLISH).equals("en"))
                return "Input";
            else if(languageCode.toLowerCase(Locale.ENGLISH).equals("ja"))
                return "入力";
            else if(languageCode.toLowerCase(Locale.ENGLISH).equals("th"))
                return "อินพุต";
            else if(languageCode.toLowerCase(Locale.ENGLISH).equals("id"))
                return "Memasukkan";
            else
                return "输入";
        }
    }

    /**
     * Warning Popup Checkbox
     */
    public static String CheckBoxTitle( String languageCode ){
        // Every branch assigns text, so the returned value is never null.
        String text;
        // The "ko", "en", "ja" and fallback texts begin with a space while the "th" and "id" texts
        // do not; callers receive each string exactly as written.
        if(languageCode.toLowerCase(Locale.ENGLISH).equals("ko"))
            text = " 오늘 하루 보지 않기";
        else if(languageCode.toLowerCase(Locale.ENGLISH).equals("en"))
            text = " Don't show today";
        else if(languageCode.toLowerCase(Locale.ENGLISH).equals("ja"))
            text = " 今日は表示しない";
        else if(languageCode.toLowerCase(Locale.ENGLISH).equals("th"))
            text = "ไม่แสดงในวันนี้";
        else if(languageCode.toLowerCase(Locale.ENGLISH).equals("id"))
            text = "Jangan menyaksikan hari ini";
        else
            text = " 今天不再顯示";
        return text;
    }

}
