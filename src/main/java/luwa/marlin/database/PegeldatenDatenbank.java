package luwa.marlin.database;

import javax.sql.DataSource;

import org.postgresql.ds.PGSimpleDataSource;

/**
 * Die Zugangsdaten der Pegeldatenbank.
 */
public final class PegeldatenDatenbank {
    private final String url;
    private final String user;
    private final String password;

    private PegeldatenDatenbank(final String url, final String user, final String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    /**
     * Reads PEGELDATEN_DB_URL (a JDBC URL), PEGELDATEN_DB_USER and PEGELDATEN_DB_PASSWORD.
     */
    public static PegeldatenDatenbank fromSystemEnvironment() {
        return new PegeldatenDatenbank(System.getenv("PEGELDATEN_DB_URL"),
                System.getenv("PEGELDATEN_DB_USER"),
                System.getenv("PEGELDATEN_DB_PASSWORD"));
    }

    /**
     * Connections keep JDBC's default auto-commit, since the repositories never commit.
     */
    public DataSource createAsDataSource() {
        final PGSimpleDataSource dataSource = new PGSimpleDataSource();
        dataSource.setURL(url);
        dataSource.setUser(user);
        dataSource.setPassword(password);
        return dataSource;
    }
}
