package com.draretra.navizooapp;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.draretra.navizooapp";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.0.0";
    public static final int VERSION_CODE = 101;
    public static final String BASE_URL = System.getProperty("navizoo.server", "https://www.app-backend.example/");
    public static final String AUTH_USER_URL = BASE_URL + "auth/authUser/";
    public static final String MARKER_INFO_URL = BASE_URL + "auth/giveMeMarker";
    public static final String ZOO_NEWS_URL = BASE_URL + "auth/giveZoosNews";
    public static final String PUZZLES_URL = BASE_URL + "themes/sitetheme/assets/app_data/puzzles.json";
    public static final String ZOOS_URL = BASE_URL + "themes/sitetheme/assets/app_data/app_exchange.json";
    public static final String TOP_PLAYERS_URL = BASE_URL + "auth/getTopPlayers";
    public static final String INTRO_VIDEO_URL = BASE_URL + "auth/getVideos";
    public static final String QUIZ_QUESTIONS_URL = BASE_URL + "auth/getQuizzes";
    public static final String UPLOAD_PUZZLE_POINTS_URL = BASE_URL + "auth/puzzlePoints/";
    public static final String UPLOAD_QUIZ_POINTS_URL = BASE_URL + "auth/quizzPoints/";
    public static final String OPEN_ZOO_URL = BASE_URL + "auth/openZoo/";
    public static final String RATE_ZOO_URL = BASE_URL + "auth/rateZoo/";
    public static final String PAYMENT_ACCEPTED_URL = BASE_URL + "api/photos/paymentAccepted";
}
