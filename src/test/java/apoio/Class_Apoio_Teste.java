/*
 * Support for the tests: Dialogos runs an action while a background thread polls the open windows,
 * records the message of each shown option-pane dialog and disposes it, so code that opens modal
 * messages can run unattended. Programa starts the program's main class in a child JVM and returns
 * its exit code and output. Limpa, Insere and Consulta each open their own connection from
 * Class_Conexao and close it before returning, so no connection is held between calls.
 */
package apoio;

import banco_de_dados.Class_Conexao;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helpers: closes the message dialogs that a call opens under Xvfb, and fills or reads the
 * shared test database through the program's own connection.
 */
public class Class_Apoio_Teste {

    /**
     * Runs the call and closes every message dialog it opens, in order, returning their messages.
     */
    public static List<String> Dialogos(Runnable acao) throws Exception {
        // Filled by the watcher thread while the caller waits; the join below ensures the list is
        // complete before it is returned.
        List<String> mensagens = Collections.synchronizedList(new ArrayList<>());
        AtomicBoolean fim = new AtomicBoolean();
        // The action runs on the calling thread and blocks while a modal dialog is open; this
        // watcher is what closes the dialog so the action can go on.
        Thread vigia = new Thread(() -> {
            while (!fim.get()) {
                for (Window janela : Window.getWindows()) {
                    // Only showing dialogs that hold an option pane count; any other dialog is
                    // left open.
                    JOptionPane painel = janela instanceof JDialog && janela.isShowing() ? Painel(janela) : null;
                    if (painel != null) {
                        mensagens.add(String.valueOf(painel.getMessage()));
                        try {
                            // Disposal runs on the event thread and this thread waits for it, so
                            // the dialog is no longer showing, and is not recorded again, on the
                            // next pass.
                            SwingUtilities.invokeAndWait(janela::dispose);
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
                try {
                    // Polls about every 50 ms, so a dialog can stay open up to that long before it
                    // is closed.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        vigia.start();
        try {
            acao.run();
        } finally {
            // Set in finally so the watcher stops even when the action throws; join then waits out
            // its last pass, at most one sleep, before the list is read.
            fim.set(true);
            vigia.join();
        }
        return mensagens;
    }

    /**
     * Depth-first search of the component tree that returns the first option pane found, or null
     * when there is none.
     */
    private static JOptionPane Painel(Container container) {
        for (Component componente : container.getComponents()) {
            if (componente instanceof JOptionPane) {
                return (JOptionPane) componente;
            }
            if (componente instanceof Container) {
                JOptionPane painel = Painel((Container) componente);
                if (painel != null) {
                    return painel;
                }
            }
        }
        return null;
    }

    /**
     * Exit code of the child process and its merged standard output and error, trimmed.
     */
    public record Resultado(int codigo, String saida) {
    }

    /** Runs the program's start in its own JVM, in the given folder, as `java -jar` would. */
    public static Resultado Programa(File pasta, String... argumentos) throws Exception {
        // Uses the running JVM's java binary and class path, so the child loads the same classes
        // and test resources as the tests.
        List<String> comando = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "principal.Class_Principal"));
        comando.addAll(List.of(argumentos));
        Process processo = new ProcessBuilder(comando).directory(pasta).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot stall on a full pipe; reading
        // ends when the child closes its output.
        String saida = new String(processo.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new Resultado(processo.waitFor(), saida.trim());
    }

    /** Empties the tables that a test fills. */
    public static void Limpa(String... tabelas) throws SQLException {
        try (Connection conn = Class_Conexao.GetConnection()) {
            for (String tabela : tabelas) {
                // Table names go straight into the SQL and are deleted in the order given; with no
                // names the connection is opened and closed with nothing deleted.
                conn.createStatement().execute("delete from " + tabela);
            }
        }
    }

    /** Inserts one row, its values given in the table's column order. */
    public static void Insere(String tabela, Object... valores) throws SQLException {
        // One placeholder per value, e.g. three values give "?,?,?"; the count must match the
        // table's columns.
        String marcas = String.join(",", Collections.nCopies(valores.length, "?"));
        try (Connection conn = Class_Conexao.GetConnection();
                PreparedStatement Pstmt = conn.prepareStatement("insert into " + tabela + " values (" + marcas + ")")) {
            for (int i = 0; i < valores.length; i++) {
                // JDBC parameters are 1-based, so value i goes to placeholder i + 1.
                Pstmt.setObject(i + 1, valores[i]);
            }
            Pstmt.execute();
        }
    }

    /** Reads every row of a query, each as a list of its column values. */
    public static List<List<Object>> Consulta(String sql, Object... valores) throws SQLException {
        List<List<Object>> linhas = new ArrayList<>();
        try (Connection conn = Class_Conexao.GetConnection();
                PreparedStatement Pstmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                Pstmt.setObject(i + 1, valores[i]);
            }
            try (ResultSet rs = Pstmt.executeQuery()) {
                while (rs.next()) {
                    List<Object> linha = new ArrayList<>();
                    // Columns are also 1-based; each row becomes a list in select order, with SQL
                    // nulls kept as null.
                    for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
                        linha.add(rs.getObject(c));
                    }
                    linhas.add(linha);
                }
            }
        }
        return linhas;
    }
}
