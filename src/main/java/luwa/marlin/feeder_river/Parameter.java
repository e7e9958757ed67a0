/*
 * The measurable parameters W and Q. Each supplies its JSON key, its value column name, the names
 * of its two tables for temporary series, and how a value is bound into a prepared statement. The
 * two constants differ only in the strings they return. Both bind NaN as SQL NULL, so the gap
 * slots the importer fills with NaN reach the database as NULL. fürKey maps a JSON key back to a
 * constant.
 */
package luwa.marlin.feeder_river;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Optional;

/**
 * Ein messbarer Parameter
 */
public enum Parameter {
    /**
     * Wasserstand.
     */
    W {
        @Override
        public String key() {
            return "w";
        }

        @Override
        public String valueColumnName() {
            return "w";
        }

        @Override
        public String table_temp_reihen_definition() {
            return "w_temp_reihen_definition";
        }

        @Override
        public String table_temp_reihen() {
            return "w_temp_reihen";
        }

        @Override
        public void insertValue(final PreparedStatement statement,
                                final int parameterIndex,
                                final double value) throws SQLException {
            // NaN marks a missing value, so it is bound as a NULL of type DOUBLE instead of as a
            // number.
            if (Double.isNaN(value)) {
                statement.setNull(parameterIndex, Types.DOUBLE);
            } else {
                statement.setDouble(parameterIndex, value);
            }
        }
    },

    /**
     * Abfluss.
     */
    Q {
        @Override
        public String key() {
            return "q";
        }

        @Override
        public String valueColumnName() {
            return "q";
        }

        @Override
        public String table_temp_reihen_definition() {
            return "q_temp_reihen_definition";
        }

        @Override
        public String table_temp_reihen() {
            return "q_temp_reihen";
        }

        @Override
        public void insertValue(final PreparedStatement statement,
                                final int parameterIndex,
                                final double value) throws SQLException {
            // Same NaN-to-NULL rule as for W.
            if (Double.isNaN(value)) {
                statement.setNull(parameterIndex, Types.DOUBLE);
            } else {
                statement.setDouble(parameterIndex, value);
            }
        }
    };

    /**
     * Der Parameter als String fuer JSON.
     */
    public abstract String key();

    /**
     * Der Parameter als Name der DB-Spalte.
     */
    public abstract String valueColumnName();

    /**
     * Der Tabellenname fuer die Definitionen temporaerer Zeitreihen.
     */
    public abstract String table_temp_reihen_definition();

    /**
     * Der Tabellenname fuer temporaere Zeitreihen.
     */
    public abstract String table_temp_reihen();

    /**
     * Setzt den Parameterwert; NaN wird als NULL gespeichert.
     */
    public abstract void insertValue(final PreparedStatement statement,
                                     final int parameterIndex,
                                     final double value) throws SQLException;

    /**
     * Linear, case-sensitive search over all constants. A null key, an unknown key, or a key in
     * another case such as "W" yields empty.
     */
    public static Optional<Parameter> fürKey(final String key) {
        for (final Parameter parameter: Parameter.values()) {
            if (parameter.key().equals(key)) return Optional.of(parameter);
        }
        return Optional.empty();
    }
}
