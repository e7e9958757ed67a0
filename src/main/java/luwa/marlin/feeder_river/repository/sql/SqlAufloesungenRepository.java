/*
 * Loads a station's resolution periods from the aufloesungen table into a Resolutions collection.
 * Each row becomes one Resolution whose von and bis bounds are read as UTC+1 wall times and
 * converted to UTC. A missing bound stays null and leaves that side open.
 */
package luwa.marlin.feeder_river.repository.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.TimeZone;

import luwa.marlin.feeder_river.Messstelle;
import luwa.marlin.feeder_river.repository.AufloesungenRepository;
import luwa.marlin.feeder_river.resolution.Resolution;
import luwa.marlin.feeder_river.resolution.Resolutions;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class SqlAufloesungenRepository implements AufloesungenRepository {
    private final Connection connection;

    public SqlAufloesungenRepository(Connection connection) {
        this.connection = connection;
    }

    @Override
    public Resolutions auflösungen(Messstelle messstelle) throws SQLException {
        Resolutions resolutions = new Resolutions();

        // Rows come oldest start first, and Resolutions returns the first containing period, so
        // this order decides which period wins where rows overlap.
        try (PreparedStatement query = connection.prepareStatement("select * from aufloesungen where messtellen_nr=? order by von asc")) {
            query.setLong(1, messstelle.nummer());
            query.setFetchSize(100);

            try (ResultSet rs = query.executeQuery()) {
                // Reading through a fixed GMT+1 calendar makes the stored wall time mean UTC+1
                // whatever the JVM's default zone is, so a stored 01:00 becomes 00:00 UTC.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+1:00"));

                while(rs.next()) {
                    DateTime start = null;
                    DateTime end = null;

                    if (null != rs.getTimestamp("von", calendar)) {
                        start = new DateTime(rs.getTimestamp("von", calendar), DateTimeZone.forOffsetHours(1)).toDateTime(DateTimeZone.UTC);
                    }

                    if (null != rs.getTimestamp("bis", calendar)) {
                        end = new DateTime(rs.getTimestamp("bis", calendar), DateTimeZone.forOffsetHours(1)).toDateTime(DateTimeZone.UTC);
                    }

                    // A SQL NULL raster reads as 0 under JDBC.
                    int rasterMinutes = rs.getInt("raster_minuten");

                    resolutions.add(new Resolution(messstelle, start, end, rasterMinutes));
                }
            }
        }

        return resolutions;
    }
}
