/*
 * Opens Firebird JDBC connections for the program, building the URL from the host, port and
 * database path held in static fields of Class_Variaveis_Sped and asking for the WIN1252 character
 * set.
 */
package banco_de_dados;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.swing.JOptionPane;

import variaveis.Class_Variaveis_Sped;

public class Class_Conexao {

    private static final String user = "SYSDBA";
    private static final String password = "<DB_PASSWORD>";
    private static final String driverName = "org.firebirdsql.jdbc.FBDriver";

    public static Connection GetConnection() {

        Connection conn = null;
        try {
            Class.forName(driverName);
            conn = DriverManager.getConnection("jdbc:firebirdsql:"
                    + Class_Variaveis_Sped.FB_HOST + "/"
                    + Class_Variaveis_Sped.FB_PORTA + ":"
                    + Class_Variaveis_Sped.FB_LOCAL
                    + "?lc_ctype=WIN1252", user, password);

        } catch (ClassNotFoundException | SQLException e) {
            // On a missing driver or failed login, the error is shown in a dialog and conn stays
            // null.
            JOptionPane.showMessageDialog(null, e.toString());
        }
        // Callers must cope with null; a call such as prepareStatement on it then throws
        // NullPointerException.
        return conn;
    }
}
