/*
 * Event payload types for an event bus: a base class with one nested subclass per kind of event.
 * Receivers such as BaseListActivity.onEvent tell events apart with instanceof, so most subclasses
 * carry no fields.
 */
package com.evrirex.ui_mvplibrary.bean;

public class BaseEventBusBean {

      public static class LogInEventBusBean extends BaseEventBusBean{

        /**
         * type_login and type_logout are the values meant for type; the constructor accepts any
         * int without checking.
         */
        public static final int type_login=1;
        public static final int type_logout=2;


        public int type;

        public LogInEventBusBean(int type) {
            this.type = type;
        }
    }

      public static class SaveResumeEventBusBean extends BaseEventBusBean{


    }

      public static class refreshUserMyCollectionListBean extends BaseEventBusBean{


    }

      public static class refreshUserInfoEventBusBean extends BaseEventBusBean{


    }

      public static class CityEventBusBean extends BaseEventBusBean{

        public String cityName;

        public CityEventBusBean(String cityName) {
            this.cityName=cityName;
        }
    }





      public static class LoginBusBean extends BaseEventBusBean{


    }

      public static class RongConnectEventBusBean extends BaseEventBusBean{


    }

      public static class SignInBusBean extends BaseEventBusBean{


    }

      public static class CircleBusBean extends BaseEventBusBean{

    }



}
