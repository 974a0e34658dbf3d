package gc;

/**
 * The devices section: its root folder comes as the "FILE" argument.
 */
public class DevicesFragment extends SectionFragment {
}
