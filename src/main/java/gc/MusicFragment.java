package gc;

/**
 * The music section: its root folder comes as the "FILE" argument.
 */
public class MusicFragment extends SectionFragment {
}
