package com.bit.ads;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        public static final int app_id=0x7f010000;
        public static final int platform_id=0x7f010004;
        public static final int server_link=0x7f010003;
        public static final int tier=0x7f010002;
        public static final int type=0x7f010001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02008d;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        /** 

        Base application theme, dependent on API level. This theme is replaced
        by AppBaseTheme from res/values-vXX/styles.xml on newer devices.
    

        Application theme.
        All customizations that are NOT specific to a particular API-level can go here.
     */
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
    public static final class styleable {
        /** Attributes that can be used with a AdBanner.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #AdBanner_app_id com.bit.ads:app_id}</code></td><td></td></tr>
           <tr><td><code>{@link #AdBanner_platform_id com.bit.ads:platform_id}</code></td><td></td></tr>
           <tr><td><code>{@link #AdBanner_server_link com.bit.ads:server_link}</code></td><td></td></tr>
           <tr><td><code>{@link #AdBanner_tier com.bit.ads:tier}</code></td><td></td></tr>
           <tr><td><code>{@link #AdBanner_type com.bit.ads:type}</code></td><td></td></tr>
           </table>
           @see #AdBanner_app_id
           @see #AdBanner_platform_id
           @see #AdBanner_server_link
           @see #AdBanner_tier
           @see #AdBanner_type
         */
        public static final int[] AdBanner = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        /**
          <p>This symbol is the offset where the {@link com.bit.ads.R.attr#app_id}
          attribute's value can be found in the {@link #AdBanner} array.


          <p>Must be a string value, using '\\;' to escape characters such as
<ul>
<li>'\\n' is a new line</li>
<li>'\\t' is a tab</li>
<li>'\\;' is a semi-colon</li>
<li>'\\u####' is a Unicode character where # are hex digits</li>
</ul>

          @attr name com.bit.ads:app_id
        */
        public static final int AdBanner_app_id = 0;
        /**
          <p>This symbol is the offset where the {@link com.bit.ads.R.attr#platform_id}
          attribute's value can be found in the {@link #AdBanner} array.


          <p>Must be an integer value, such as "<code>100</code>".

          @attr name com.bit.ads:platform_id
        */
        public static final int AdBanner_platform_id = 4;
        /**
          <p>This symbol is the offset where the {@link com.bit.ads.R.attr#server_link}
          attribute's value can be found in the {@link #AdBanner} array.


          <p>Must be a string value, using '\\;' to escape characters such as
<ul>
<li>'\\n' is a new line</li>
<li>'\\t' is a tab</li>
<li>'\\;' is a semi-colon</li>
<li>'\\u####' is a Unicode character where # are hex digits</li>
</ul>

          @attr name com.bit.ads:server_link
        */
        public static final int AdBanner_server_link = 3;
        /**
          <p>This symbol is the offset where the {@link com.bit.ads.R.attr#tier}
          attribute's value can be found in the {@link #AdBanner} array.


          <p>Must be an integer value, such as "<code>100</code>".

          @attr name com.bit.ads:tier
        */
        public static final int AdBanner_tier = 2;
        /**
          <p>This symbol is the offset where the {@link com.bit.ads.R.attr#type}
          attribute's value can be found in the {@link #AdBanner} array.


          <p>Must be a string value, using '\\;' to escape characters such as
<ul>
<li>'\\n' is a new line</li>
<li>'\\t' is a tab</li>
<li>'\\;' is a semi-colon</li>
<li>'\\u####' is a Unicode character where # are hex digits</li>
</ul>

          @attr name com.bit.ads:type
        */
        public static final int AdBanner_type = 1;
    };
}
