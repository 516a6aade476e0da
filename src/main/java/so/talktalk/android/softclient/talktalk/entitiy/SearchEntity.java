package so.talktalk.android.softclient.talktalk.entitiy;

/**
 * A user found by the search.
 */
public class SearchEntity extends PeopleEntity {
}
