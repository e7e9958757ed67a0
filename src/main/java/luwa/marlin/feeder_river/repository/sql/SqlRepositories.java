/*
 * Creates the SQL repositories on one shared connection. Each call returns a new repository
 * object, but all of them use the same connection, so their statements share its transaction and
 * lifetime. This class never closes it.
 */
package luwa.marlin.feeder_river.repository.sql;

import java.sql.Connection;

import luwa.marlin.feeder_river.repository.AufloesungenRepository;
import luwa.marlin.feeder_river.repository.HilfsganglinienRepository;
import luwa.marlin.feeder_river.repository.Repositories;

public class SqlRepositories implements Repositories {
    private final Connection connection;

    public SqlRepositories(Connection connection) {
        this.connection = connection;
    }

    @Override
    public HilfsganglinienRepository hilfsganglinienRepository() {
        return new SqlHilfsganglinienRepository(connection);
    }

    @Override
    public AufloesungenRepository auflösungenRepository() {
        return new SqlAufloesungenRepository(connection);
    }
}
