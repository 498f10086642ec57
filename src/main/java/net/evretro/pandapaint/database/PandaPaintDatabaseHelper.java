/*
 * Builds and evolves the app's SQLite schema through Android's SQLiteOpenHelper callbacks. The
 * constructor fixes the schema version at 30 and opens an unnamed database. The framework then
 * calls onCreate for a database with no schema, and calls onUpgrade when the stored version is
 * lower than 30. Both callbacks execute SQL text returned by StringDecoder.decode, either held in
 * the static sqlCreate fields, which a static initializer fills when the class loads, or obtained
 * inline for each migration step. Exceptions are caught and printed, so neither callback passes an
 * exception to its caller.
 */
package net.evretro.pandapaint.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.utils.PrefsHelper;

/**
 * Nothing in this class opens the database itself; calling getWritableDatabase or
 * getReadableDatabase on an instance is what makes the framework invoke onCreate or onUpgrade.
 */
public class PandaPaintDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Null as the cursor factory selects the framework's default cursor. 30 is the schema version
     * the framework compares with the stored one to choose between onCreate, onUpgrade or neither.
     */
    public PandaPaintDatabaseHelper(Context context) {
        super(context, null, null, 30); // the file name is hidden: the database is kept in memory
    }

    /**
     * Creates all tables for a fresh database.
     */
    @Override
    public void onCreate(SQLiteDatabase database){
        // One try wraps every statement. If any execSQL throws, the statements after it in this
        // list are not executed, the exception is only printed, and onCreate then returns
        // normally.
        try{
            database.execSQL(sqlCreateFirst);
            database.execSQL(sqlCreateSecond);
            // The statements run in this sequence rather than in field order: Fourth and Fifth run
            // before Third, and Seventh runs before Sixth. Reordering changes which statements
            // have already run when each one executes.
            database.execSQL(sqlCreateFourth);
            database.execSQL(sqlCreateFifth);
            database.execSQL(sqlCreateThird);
            database.execSQL(sqlCreateSeventh);
            database.execSQL(sqlCreateSixth);
            database.execSQL(sqlCreateEighth);
            database.execSQL(sqlCreateNinth);
            database.execSQL(sqlCreateTenth);
            database.execSQL(sqlCreateLast);
        }catch (Exception e){
            // Printing the stack trace is the only handling, so a failed creation shows up only in
            // the log.
            e.printStackTrace();
        }

    }
    /**
     * SQL text for schema creation, assigned once by the static initializer below. onCreate runs
     * all eleven, and onUpgrade reuses four of them (Eighth, Ninth, Tenth and Last), so an
     * upgraded database executes the same statement as a fresh one.
     */
    private static final String sqlCreateFirst;
    private static final String sqlCreateSecond;
    private static final String sqlCreateThird;
    private static final String sqlCreateFourth;
    private static final String sqlCreateFifth;
    private static final String sqlCreateSixth;
    private static final String sqlCreateSeventh;
    private static final String sqlCreateEighth;
    private static final String sqlCreateNinth;
    private static final String sqlCreateTenth;
    private static final String sqlCreateLast;

    static {
        // The static initializer runs once, when the class is first loaded and before any
        // constructor or callback. The final fields are therefore set by the time onCreate or
        // onUpgrade reads them.
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        // The order of these assignments is independent of the order in which onCreate executes
        // the statements; each field holds the value returned by its own decode call.
        sqlCreateLast = StringDecoder.decode("");
        sqlCreateFirst = StringDecoder.decode("");
        sqlCreateSecond = StringDecoder.decode("");
        sqlCreateThird = StringDecoder.decode("");
        StringDecoder.decode("");
        sqlCreateFourth = StringDecoder.decode("");
        sqlCreateFifth = StringDecoder.decode("");
        sqlCreateSixth = StringDecoder.decode("");
        sqlCreateSeventh = StringDecoder.decode("");
        sqlCreateEighth = StringDecoder.decode("");
        sqlCreateNinth = StringDecoder.decode("");
        sqlCreateTenth = StringDecoder.decode("");
    }

    /**
     * Runs the migration step of every version after oldVersion up to newVersion.
     * A failing step is logged and the following steps still run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Each version after oldVersion, up to and including newVersion, is visited in ascending
        // order. For example, oldVersion 27 and newVersion 30 runs the steps for 28, 29 and 30.
        // When oldVersion is equal to or greater than newVersion, the loop body never runs.
        for(int j=oldVersion+1;j<=newVersion;++j){
            // There is no case for version 1 or for values above 30, so those values match no case
            // and execute no statements.
            switch (j){
                case 2:
                    // Each case has its own try, so a failure inside one step skips only that
                    // step's remaining statements, and the loop moves on to the next version.
                    try{
                        // Step 2 runs the same creation statement that onCreate runs from
                        // sqlCreateEighth.
                        database.execSQL(sqlCreateEighth);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try{
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    try{
                        database.execSQL(StringDecoder.decode(""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    try{
                        // Step 5 starts with the sqlCreateNinth statement shared with onCreate,
                        // then runs two further statements. If the first one throws, neither of
                        // the others runs.
                        database.execSQL(sqlCreateNinth);
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    try{
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    try{
                        database.execSQL(StringDecoder.decode(""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 8:
                    try{
                        database.execSQL(StringDecoder.decode(""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 9:
                    try{
                        database.execSQL(StringDecoder.decode(""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 10:
                    try{
                        // Step 10 likewise reuses sqlCreateTenth, then runs one more statement.
                        database.execSQL(sqlCreateTenth);
                        database.execSQL(StringDecoder.decode(""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 11:
                    try{
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 12:
                    try{
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 13:
                    try{
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 14:
                    try{
                        database.execSQL(StringDecoder.decode(""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 15:
                    try{
                        database.execSQL(StringDecoder.decode(""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 16:
                    try{
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 17:
                    try{
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 18:
                    try{
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 19:
                    try{
                        // Step 19 is the only step that writes outside the database: it sets a
                        // boolean preference through PrefsHelper before its SQL. If that call
                        // throws, the two statements below are skipped. If a SQL statement fails,
                        // nothing here undoes the preference already set.
                        PrefsHelper.setBoolean(StringDecoder.decode(""), true);
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 20:
                    try{
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 21:
                    try{
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 22:
                    try{
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 23:
                    try{
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 24:
                    try{
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 25:
                    try{
                        database.execSQL(StringDecoder.decode(""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 26:
                    try{
                        database.execSQL(StringDecoder.decode(""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 27:
                    try{
                        database.execSQL(StringDecoder.decode(""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 28:
                    try{
                        // Step 28 reuses sqlCreateLast, the final statement in onCreate's
                        // sequence, and follows it with four more statements in this order.
                        database.execSQL(sqlCreateLast);
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                        database.execSQL(StringDecoder.decode(""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 29:
                    try{
                        database.execSQL(StringDecoder.decode(""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 30:
                    try{
                        // Step 30 is the last case and matches the version passed to the
                        // constructor. A later version needs both a new case here and a higher
                        // constructor argument; otherwise the new version runs nothing.
                        database.execSQL(StringDecoder.decode(""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
