/*
 * Stand-ins for the library's outside services, for runs and tests on this machine only: starts the
 * stand-in DAISY Online server and the stand-in OpenID Connect provider together on 127.0.0.1,
 * both reading the stand-in catalogue (stubs/catalogue by default).
 *
 * From a shell: java -cp <classes and gson> standin.StandIns [daisyPort [oidcPort [catalogueDir]]]
 * In a test: StandIns standIns = StandIns.start(); ... standIns.stop();  (free ports)
 */
package standin;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class StandIns {

    public static final Path DEFAULT_CATALOGUE = Paths.get("stubs", "catalogue");
    public static final int DEFAULT_DAISY_PORT = 8480;
    public static final int DEFAULT_OIDC_PORT = 8481;

    public final DaisyOnlineServer daisy;
    public final OpenIdProvider oidc;

    private StandIns(DaisyOnlineServer daisy, OpenIdProvider oidc) {
        this.daisy = daisy;
        this.oidc = oidc;
    }

    /** Both on free ports, with the catalogue under the working directory's stubs/catalogue. */
    public static StandIns start() throws Exception {
        return start(0, 0, DEFAULT_CATALOGUE);
    }

    /** Port 0 picks a free port. */
    public static StandIns start(int daisyPort, int oidcPort, Path catalogueDir) throws Exception {
        List<Users.User> users = Users.load(catalogueDir.resolve("users.txt"));
        OpenIdProvider oidc = new OpenIdProvider(oidcPort, users);
        try {
            return new StandIns(new DaisyOnlineServer(daisyPort, catalogueDir, users, oidc::userForAccessToken), oidc);
        } catch (Exception e) {
            oidc.stop();
            throw e;
        }
    }

    /** The DAISY Online service URL, e.g. http://127.0.0.1:8480/service/ */
    public String getServiceUrl() {
        return daisy.getUrl();
    }

    /** The OpenID Connect provider's base URL (the app's auth url and the tokens' issuer). */
    public String getAuthUrl() {
        return oidc.getUrl();
    }

    public void stop() {
        daisy.stop();
        oidc.stop();
    }

    public static void main(String[] args) throws Exception {
        int daisyPort = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_DAISY_PORT;
        int oidcPort = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_OIDC_PORT;
        Path catalogue = args.length > 2 ? Paths.get(args[2]) : DEFAULT_CATALOGUE;
        StandIns standIns = start(daisyPort, oidcPort, catalogue);
        Runtime.getRuntime().addShutdownHook(new Thread(standIns::stop));
        System.out.println("DAISY Online service: " + standIns.getServiceUrl());
        System.out.println("OpenID Connect logon: " + standIns.getServiceUrl() + "logon");
        System.out.println("OpenID Connect provider: " + standIns.getAuthUrl()
                + " (/authorize, /v2/token, /v2/keys)");
        System.out.println("Catalogue: " + catalogue.toAbsolutePath() + " - stop with Ctrl-C");
    }
}
