/*
 * Writes auxiliary series into tables named by the series parameter. erzeugeHilfsganglinie inserts
 * the definition row and returns its database-generated id, and speichereHilfsganglinienWerte then
 * inserts the values under that id in one batch. Both work on the connection handed in and leave
 * committing and closing to its owner.
 */
package luwa.marlin.feeder_river.repository.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import luwa.marlin.feeder_river.Hilfsganglinie;
import luwa.marlin.feeder_river.Parameter;
import luwa.marlin.feeder_river.ZeitreihenWert;
import luwa.marlin.feeder_river.repository.HilfsganglinienRepository;

import org.joda.time.DateTimeZone;

public class SqlHilfsganglinienRepository implements HilfsganglinienRepository {
    private final Connection connection;

    public SqlHilfsganglinienRepository(Connection connection) {
        this.connection = connection;
    }

    @Override
    public long erzeugeHilfsganglinie(Hilfsganglinie importAnfrage) throws SQLException {
        String datenbankTabelle = importAnfrage.parameter().table_temp_reihen_definition();
        String sql = "insert into " + datenbankTabelle + " (messtellen_nr, name, beschreibung) values (?, ?, ?)";

        // Asks the driver to return the generated id column, which is read back as the new series
        // id.
        String[] generatedColumns = { "id" };

        try (PreparedStatement insert = connection.prepareStatement(sql, generatedColumns)) {
            insert.setLong(1, importAnfrage.messstelle().nummer());
            insert.setString(2, importAnfrage.name());
            insert.setString(3, importAnfrage.beschreibung());
            insert.execute();

            try (ResultSet generatedKeys = insert.getGeneratedKeys()) {
                // A single values row is inserted, so only the first generated key is read.
                generatedKeys.next();
                return generatedKeys.getLong(1);
            }
        }
    }

    @Override
    public void speichereHilfsganglinienWerte(Parameter parameter, long hilfsganglinienId, List<ZeitreihenWert> werte) throws SQLException {
        String datenbankTabelle = parameter.table_temp_reihen();
        // The parameter supplies both table and value column name, so it decides where the value
        // lands.
        String sql = "insert into " + datenbankTabelle + " (reihen_nr, " + parameter.valueColumnName() + ", zeit) values (?, ?, ?)";

        try (PreparedStatement insert = connection.prepareStatement(sql)) {
            // Set once before the loop: JDBC keeps bound parameters across addBatch, so every
            // batched row carries this series id.
            insert.setLong(1, hilfsganglinienId);

            for (ZeitreihenWert zeitreihenWert: werte) {
                // The parameter binds slot 2 itself, matching the column it named above.
                parameter.insertValue(insert, 2, zeitreihenWert.wert());
                // Written as fixed UTC+1 wall time, matching how SqlAufloesungenRepository reads
                // its timestamps.
                insert.setTimestamp(3, new Timestamp(zeitreihenWert.zeit().withZone(DateTimeZone.forOffsetHours(1)).toDate().getTime()), Calendar.getInstance(TimeZone.getTimeZone("GMT+1:00")));
                insert.addBatch();
            }

            // All rows queued in the loop are sent together here.
            insert.executeBatch();
        }
    }
}
