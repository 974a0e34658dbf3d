package ec;

/**
 * The signed-in account, as the server's sign-in answers it.
 */
public class UserSession {
    public String userId;
    public String email;
    public String sessionId;
}
