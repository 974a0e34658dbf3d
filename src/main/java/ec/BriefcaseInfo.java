package ec;

/**
 * Which storage roots the account has.
 */
public class BriefcaseInfo {
    public boolean hasBackups;
    public boolean hasBriefcase;
    public boolean hasTeamFolders;
}
