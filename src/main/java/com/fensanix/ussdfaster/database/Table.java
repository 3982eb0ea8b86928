/*
 * Holds the table names, column names and creation SQL for the app's SQLite schema as interface
 * constants, one nested interface per table. Commands link to groups and carriers by id, and
 * fields link to commands. The two recent-item tables carry the shared last_update column instead
 * of an id.
 */
package com.fensanix.ussdfaster.database;

/**
 * Provides abstraction of database structure
 */
public interface Table {

    /**
     * Integer column shared by the mru_commands and contacts tables.
     */
    String LAST_UPDATE="last_update";

    interface Groups{
        String TABLE_NAME="groups";
        /**
         * Two statements run in order: first the table, whose title is already unique, then a
         * unique index on title that is created only if absent.
         */
        String[] CREATE_TABLE={"CREATE TABLE "+TABLE_NAME+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT unique)",
                "CREATE UNIQUE INDEX IF NOT EXISTS groups_idx ON "+TABLE_NAME+" (title)"};
        interface Columns{
            String ID="_id";
            String TITLE="title";
        }
    }

    interface Commands{
        String TABLE_NAME="commands";
        /**
         * The carrier column is named carrier_id because it is built from the carrier table name.
         * ON CONFLICT IGNORE makes an insert whose title and carrier_id match an existing row be
         * skipped silently rather than fail.
         */
        String CREATE_TABLE="CREATE TABLE "+TABLE_NAME+" ("+Columns.ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
                Columns.TITLE+" TEXT, " +
                Columns.DESCRIPTION+" TEXT, " +
                Columns.TEMPLATE+" TEXT, " +
                Columns.GROUP_ID+" INTEGER REFERENCES "+Table.Groups.TABLE_NAME+" ("+Table.Groups.Columns.ID+"), " +
                Columns.CARRIER_ID+" INTEGER REFERENCES "+CarrierTable.TABLE_NAME+" ("+CarrierTable.Columns.ID+")," +
                "UNIQUE ("+Columns.TITLE+","+Columns.CARRIER_ID+") ON CONFLICT IGNORE)";

        interface Columns{
            String ID="_id";
            String TITLE="title";
            String DESCRIPTION="description";
            String TEMPLATE="template";
            String GROUP_ID="group_id";
            String CARRIER_ID=CarrierTable.TABLE_NAME+"_id";
        }
    }

    interface MruCommands{
        String TABLE_NAME="mru_commands";

        /**
         * There is no id or unique constraint, so rows are told apart only by their values.
         */
        String CREATE_TABLE_MRU_COMMANDS="CREATE TABLE "+TABLE_NAME+" ("+Columns.TITLE+" TEXT, "
                +Columns.TEMPLATE+" TEXT, "
                +LAST_UPDATE+" INTEGER"+");";


        interface Columns{
            String TITLE="title";
            String TEMPLATE="template";
        }
    }

    interface CarrierTable{
        String TABLE_NAME="carrier";
        /**
         * The unique index on title keeps two carriers from sharing a name.
         */
        String[] CREATE_TABLE={"CREATE TABLE "+TABLE_NAME+" ("+Columns.ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
                Columns.TITLE+" TEXT)",
        "CREATE UNIQUE INDEX IF NOT EXISTS carrier_idx ON "+ TABLE_NAME +" ("+Columns.TITLE+")"};

        interface Columns{
            String ID="_id";
            String TITLE="title";
        }
    }

    interface Fields{
        String TABLE_NAME="fields";
        /**
         * When SQLite foreign key enforcement is on, each row's command_id must name an existing
         * commands._id row.
         */
        String CREATE_TABLE="CREATE TABLE "+TABLE_NAME+" ("+Columns.ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
                Columns.TITLE+" TEXT, "+
                Columns.DESCRIPTION+" TEXT, "+
                Columns.TAG+" TEXT, "+
                Columns.TYPE+" TEXT, "+
                Columns.MODIFIERS+" TEXT, "+
                Columns.CUSTOM_DATA+" TEXT, "+
                Columns.COMMAND_ID+" INTEGER, "+
                "FOREIGN KEY ("+Columns.COMMAND_ID+") REFERENCES "+Table.Commands.TABLE_NAME+" ("+Table.Commands.Columns.ID+")"+
                ");";
        interface Columns{
            String ID="_id";
            String TITLE="title";
            String DESCRIPTION="description";
            /** text to appear between fields*/
            String TAG="tag";
            String TYPE="type";
            String MODIFIERS="modifiers";
            String CUSTOM_DATA="custom_data";
            String COMMAND_ID="command_id";
        }
    }

    interface RecentContacts{
        String TABLE_NAME="contacts";
        /**
         * Stores the rows that RecentContacts reads and writes; like mru_commands, it has no id
         * column.
         */
        String CREATE_TABLE_CONTACTS="CREATE TABLE "+TABLE_NAME+" ("+Columns.DISPLAY_NAME+" TEXT, "
                +Columns.NUMBER+" TEXT, "
                +Table.LAST_UPDATE+" INTEGER"+");";

        interface Columns{
            String DISPLAY_NAME="display_name";
            String NUMBER="number";
        }
    }
}
