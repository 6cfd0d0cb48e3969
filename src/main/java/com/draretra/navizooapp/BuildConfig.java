package com.draretra.navizooapp;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.draretra.navizooapp";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.0.0";
    public static final int VERSION_CODE = 101;
    public static final String AUTH_USER_URL = "https://www.app-backend.example/auth/authUser/";
    public static final String MARKER_INFO_URL = "https://www.app-backend.example/auth/giveMeMarker";
    public static final String ZOO_NEWS_URL = "https://www.app-backend.example/auth/giveZoosNews";
    public static final String PUZZLES_URL = "https://www.app-backend.example/themes/sitetheme/assets/app_data/puzzles.json";
    public static final String ZOOS_URL = "https://www.app-backend.example/themes/sitetheme/assets/app_data/app_exchange.json";
    public static final String TOP_PLAYERS_URL = "https://www.app-backend.example/auth/getTopPlayers";
    public static final String INTRO_VIDEO_URL = "https://www.app-backend.example/auth/getVideos";
    public static final String QUIZ_QUESTIONS_URL = "http://www.app-backend.example/auth/getQuizzes";
    public static final String UPLOAD_PUZZLE_POINTS_URL = "https://www.app-backend.example/auth/puzzlePoints/";
    public static final String UPLOAD_QUIZ_POINTS_URL = "https://www.app-backend.example/auth/quizzPoints/";
}
