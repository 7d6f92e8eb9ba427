/*
 * Maps an integer request type to a newly built parser for a JSON payload. Callers pick a TYPE_
 * constant, pass it with the raw JSON text to createParser, and then call methods on the returned
 * AbstractParser. Many constants share one number, and the switch looks only at the number, so
 * every constant with that value selects the same parser class. A null payload, or a value with no
 * matching case, raises IllegalArgumentException and no parser is built.
 */
package com.talvetro.gc.jsonparser;

/**
 * To use this:<br>
 * 1. call {@link #createParser(int, String)}.<br>
 * 2. Then call the methods of the returned {@link AbstractParser}.
 */
public class ParserFactory {
    /**
     * Values are shared on purpose by grouping: TYPE_FRIENDSHIPS_CREATE and TYPE_PLAYERS_SHOW are
     * both 1, so either one reaches the TYPE_PLAYERS_SHOW case and yields a PlayerParser. A new
     * constant joins an existing parser simply by reusing its number.
     */
    public static final int TYPE_FRIENDSHIPS_CREATE = 1;
    public static final int TYPE_PLAYERS_SHOW = 1;
    /**
     * The only negative value; createParser sends it to GamesParser.
     */
    public static final int TYPE_GAMES_MORE = -4;
    /**
     * All five constants valued 2 reach the TYPE_PLAYERS_FRIENDS case and so produce a
     * FriendsParser.
     */
    public static final int TYPE_FOLLOWERS = 2;
    public static final int TYPE_CURRENT_PLAYER_PENDING_FRIENDS = 2;
    public static final int TYPE_COMMON_FREIENDS = 2;
    public static final int TYPE_PLAYERS_FRIENDS = 2;
    public static final int TYPE_PLAYERS_FOLLOWERS = 2;
    public static final int TYPE_FRIENDSHIPS_SHOW = 3;
    public static final int TYPE_GAMES_SHOW = 4;
    public static final int TYPE_PLAYRECORDS_PLAYER_PLAYED = 5;
    /**
     * Both constants valued 6 produce a PlayRecordParser through the TYPE_PLAYRECORDS_SHOW case.
     */
    public static final int TYPE_PLAYRECORDS_SHOW = 6;
    public static final int TYPE_PLAYRECORDS_UPDATE_FAVORITE = 6;
    public static final int TYPE_HIGHSCORES_CREATE = 7;
    public static final int TYPE_HIGHSCORES_SHOW = 7;
    /**
     * The six ranklist constants all equal 9 and share the TYPE_HIGHSCORES_ALL_RANKLIST case,
     * which returns a HighscoresParser.
     */
    public static final int TYPE_HIGHSCORES_ALL_RANKLIST = 9;
    public static final int TYPE_HIGHSCORES_FRIENDS_ALL_RANKLIST = 9;
    public static final int TYPE_HIGHSCORES_FRIENDS_WEEK_RANKLIST = 9;
    public static final int TYPE_HIGHSCORES_WEEK_RANKLIST = 9;
    public static final int TYPE_HIGHSCORES_FRIENDS_DAY_RANKLIST = 9;
    public static final int TYPE_HIGHSCORES_DAY_RANKLIST = 9;
    public static final int TYPE_LEADERBOARDS = 10;
    public static final int TYPE_LEADERBOARDS_SHOW = 11;
    public static final int TYPE_ACCOUNT_VERIFY_CREDENTIALS = 12;
    /**
     * Show and update both equal 13, so both produce a PlayerAchievementParser; 14 is the separate
     * list parser.
     */
    public static final int TYPE_PLAYERACHIEVEMENTS_SHOW = 13;
    public static final int TYPE_PLAYERACHIEVEMENTS_UPDATE = 13;
    public static final int TYPE_PLAYERACHIEVEMENTS = 14;
    public static final int TYPE_CHALLENGEMODES = 15;
    public static final int TYPE_CHALLENGEMODES_SHOW = 16;
    public static final int TYPE_CHALLENGES = 17;
    /**
     * Every challenge action from show to accept is 18 and produces a ChallengeParser.
     */
    public static final int TYPE_CHALLENGES_SHOW = 18;
    public static final int TYPE_CHALLENGES_UPDATE = 18;
    public static final int TYPE_CHALLENGES_CREATE = 18;
    public static final int TYPE_CHALLENGES_BEGIN = 18;
    public static final int TYPE_CHALLENGES_ESCAPE = 18;
    public static final int TYPE_CHALLENGES_REJECT = 18;
    public static final int TYPE_CHALLENGES_ACCEPT = 18;
    public static final int TYPE_ACHIEVEMENTS = 19;
    public static final int TYPE_ACHIEVEMENTS_SHOW = 20;
    public static final int TYPE_CHALLENGEHISTORIES = 21;
    public static final int TYPE_CHALLENGEHISTORIES_SHOW = 22;
    /**
     * The account and options constants valued 99 all reach the TYPE_PLAYER_OPTIONS case and
     * produce a PlayerOptionsParser.
     */
    public static final int TYPE_ACCOUNT_CREATE = 99;
    public static final int TYPE_ACCOUNT_UPDATE_PROFILE = 99;
    public static final int TYPE_ACCOUNT_UPDATE_PASSWORD = 99;
    public static final int TYPE_ACCOUNT_UPDATE_AVATAR = 99;
    public static final int TYPE_PLAYER_OPTIONS = 99;
    public static final int TYPE_GAMERANK = 101;
    public static final int TYPE_GAME_STATUS = 102;
    public static final int TYPE_ACCOUNT_SESSION = 103;
    public static final int TYPE_POPUPMESSAGES = 110;
    public static final int TYPE_ACTIVITIES = 111;
    public static final int TYPE_PLAYER_ACHIEVEMENTS_ALLGAMES = 112;
    public static final int TYPE_TOURNAMENT_DESK = 113;
    public static final int TYPE_TOURNAMENT = 114;
    public static final int TYPE_PLAYERS_LIMITED = 115;
    public static final int TYPE_COINS = 116;
    public static final int TYPE_ITEM = 117;
    public static final int TYPE_ITEM_LIST = 118;
    public static final int TYPE_PRODUCT = 119;
    public static final int TYPE_PRODUCT_LIST = 120;
    public static final int TYPE_PAYMENT = 121;
    public static final int TYPE_SOCIAL_CONN = 122;
    public static final int TYPE_SOCIAL_CONN_ARRAY = 123;
    public static final int TYPE_UPDATE_INFO = 124;

    /**
     * Equals TYPE_PLAYERS_LIMITED (115), so passing it returns a PlayersLimitedParser.
     */
    public static final int TYPE_GURUS = 115;
    /**
     * The 800 to 802 values select the server error, ShowHiledou and UI check parsers.
     */
    public static final int TYPE_SHOW_HILEDOU = 801;
    public static final int TYPE_ERROR = 800;
    public static final int TYPE_UI_CHECKER = 802;

    /**
     * Create a parser according to the type.
     * 
     * @param type
     *            The data type to be parsed.
     * @param dataSource
     *            The json data
     * @return The created parser.
     * @throws IllegalArgumentException
     *             if the data is null or the type is unknown.
     */
    public static AbstractParser createParser(int type, String dataSource) {
        // Only null is rejected here; an empty string passes and is handed to the chosen parser.
        if (dataSource == null)
            throw new IllegalArgumentException("ParserFactory : data can not be null");

        AbstractParser parser;
        // Java forbids two case labels with the same constant value, so only one name per shared
        // number can appear below; the other names reach that case through their value.
        switch (type) {
            case TYPE_GAMES_SHOW:
                parser = new GameParser(dataSource);
                break;
            case TYPE_ACCOUNT_SESSION:
                parser = new SessionParser(dataSource);
                break;
            case TYPE_ACCOUNT_VERIFY_CREDENTIALS:
                parser = new AccountParser(dataSource);
                break;
            // Reached with -4 from TYPE_GAMES_MORE.
            case TYPE_GAMES_MORE:
                parser = new GamesParser(dataSource);
                break;
            case TYPE_HIGHSCORES_SHOW:
                parser = new HighscoreParser(dataSource);
                break;
            case TYPE_HIGHSCORES_ALL_RANKLIST:
                parser = new HighscoresParser(dataSource);
                break;
            // Also reached by TYPE_FRIENDSHIPS_CREATE, which has the same value 1.
            case TYPE_PLAYERS_SHOW:
                parser = new PlayerParser(dataSource);
                break;
            // Also reached by TYPE_FOLLOWERS, TYPE_CURRENT_PLAYER_PENDING_FRIENDS,
            // TYPE_COMMON_FREIENDS and TYPE_PLAYERS_FOLLOWERS.
            case TYPE_PLAYERS_FRIENDS:
                parser = new FriendsParser(dataSource);
                break;
            case TYPE_FRIENDSHIPS_SHOW:
                parser = new FriendShipParser(dataSource);
                break;
            case TYPE_PLAYRECORDS_PLAYER_PLAYED:
                parser = new PlayRecordsParser(dataSource);
                break;
            case TYPE_PLAYRECORDS_SHOW:
                parser = new PlayRecordParser(dataSource);
                break;
            case TYPE_PLAYERACHIEVEMENTS:
                parser = new PlayerAchievementsParser(dataSource);
                break;
            case TYPE_PLAYERACHIEVEMENTS_SHOW:
                parser = new PlayerAchievementParser(dataSource);
                break;
            case TYPE_CHALLENGEMODES:
                parser = new ChallengeModeListParser(dataSource);
                break;
            case TYPE_CHALLENGEMODES_SHOW:
                parser = new ChallengeModeParser(dataSource);
                break;
            case TYPE_CHALLENGES:
                parser = new ChallengesParser(dataSource);
                break;
            // Covers every challenge action constant, since all of them equal 18.
            case TYPE_CHALLENGES_SHOW:
                parser = new ChallengeParser(dataSource);
                break;
            case TYPE_ACHIEVEMENTS:
                parser = new AchievementsParser(dataSource);
                break;
            case TYPE_ACHIEVEMENTS_SHOW:
                parser = new AchievementParser(dataSource);
                break;
            case TYPE_LEADERBOARDS_SHOW:
                parser = new LeaderboardParser(dataSource);
                break;
            case TYPE_LEADERBOARDS:
                parser = new LeaderboardsParser(dataSource);
                break;
                
            // Also reached by account create, profile, password and avatar updates, all valued 99.
            case TYPE_PLAYER_OPTIONS:
                parser = new PlayerOptionsParser(dataSource);
                break;

            case TYPE_GAME_STATUS:
                parser = new GameStatusParser(dataSource);
                break;
                
            case TYPE_POPUPMESSAGES:
                parser = new PopupMessagesParser(dataSource);
                break;
            case TYPE_ACTIVITIES:
                parser = new ActivitiesParser(dataSource);
                break;                              
            // Also reached by TYPE_GURUS, which shares 115.
            case TYPE_PLAYERS_LIMITED:
                parser = new PlayersLimitedParser(dataSource);
                break;
            case TYPE_COINS:
                parser = new CoinsParser(dataSource);
                break;
            case TYPE_ITEM:
                parser = new ItemParser(dataSource);
                break;
            case TYPE_ITEM_LIST:
                parser = new ItemListParser(dataSource);
                break;                
            case TYPE_PRODUCT:
                parser = new ProductParser(dataSource);
                break;
            case TYPE_PRODUCT_LIST:
                parser = new ProductListParser(dataSource);
                break;                
            case TYPE_PAYMENT:
                parser = new PaymentParser(dataSource);
                break;
            case TYPE_PLAYER_ACHIEVEMENTS_ALLGAMES:
                parser = new PAInAllGamesParser(dataSource);
                break;
            case TYPE_SOCIAL_CONN:
                parser = new SocialConnectionParser(dataSource);
                break;
            case TYPE_SOCIAL_CONN_ARRAY:
                parser = new SocialConnectionArrayParser(dataSource);
                break;
            case TYPE_GAMERANK:
                parser = new GameRankParser(dataSource);
                break;
            case TYPE_UPDATE_INFO:
                parser = new UpdateInfoParser(dataSource);
                break;    
                
            case TYPE_ERROR:
                parser = new ServerErrorParser(dataSource);
                break;
            case TYPE_SHOW_HILEDOU:
                parser = new ShowHiledouParser(dataSource);
                break;
            case TYPE_UI_CHECKER:
                parser = new UiCheckParser(dataSource);
                break;                
            // Any value without a case, for example 0 or 8, ends here with the type in the
            // message.
            default:
                throw new IllegalArgumentException("ParserFactory: unknown parser type " + type);
        }

        // Each call builds a new parser, so parsers are never shared between calls.
        return parser;
    }
}
