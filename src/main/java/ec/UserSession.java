package ec;

/**
 * The signed-in account, as the server's sign-in answers it.
 */
public class UserSession {
    public String userId;
    public String email;
    public String sessionId;
    /** The account has the music player and nothing else. */
    public boolean musicPlayerOnly;
    public BriefcaseInfo briefcaseInfo;
}
