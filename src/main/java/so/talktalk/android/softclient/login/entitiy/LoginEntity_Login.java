package so.talktalk.android.softclient.login.entitiy;

/**
 * The login reply under its old name: the same record as RegisterEntity.
 */
public class LoginEntity_Login extends RegisterEntity {
}
