/*
 * Public and non-final, so other code can reassign these connection settings.
 */
package variaveis;

/**
 * Where Class_Conexao finds the Firebird server: the one on this machine, with the database that
 * db/setup.sh creates.
 */
public class Class_Variaveis_Sped {

    public static String FB_HOST = "localhost";
    public static String FB_PORTA = "3050";
    public static String FB_LOCAL = "/var/lib/firebird/3.0/data/sped.fdb";
}
