/*
 * Checks Class_Conexao against the local test database: a running server gives a valid connection,
 * while a port with nothing listening gives exactly one error dialog and a null connection.
 */
package banco_de_dados;

import static apoio.Class_Apoio_Teste.Dialogos;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.Test;

import variaveis.Class_Variaveis_Sped;

class Class_ConexaoTest {

    @Test
    void conectaAoBancoDoServidorLocal() throws Exception {
        try (Connection conn = Class_Conexao.GetConnection()) {
            assertTrue(conn.isValid(5));
        }
    }

    @Test
    void servidorForaDoArMostraOErroERetornaNulo() throws Exception {
        String porta = Class_Variaveis_Sped.FB_PORTA;
        // Binding port 0 and closing it at once yields a port with nothing listening on it.
        try (ServerSocket livre = new ServerSocket(0)) {
            Class_Variaveis_Sped.FB_PORTA = String.valueOf(livre.getLocalPort());
        }
        try {
            // A one-element array so the lambda can hand back the result.
            Connection[] conn = new Connection[1];
            List<String> mensagens = Dialogos(() -> conn[0] = Class_Conexao.GetConnection());
            assertNull(conn[0]);
            assertEquals(1, mensagens.size());
            assertTrue(mensagens.get(0).contains("Unable to complete network request"), mensagens.get(0));
        } finally {
            // The port is a shared static, so it is restored for the other tests.
            Class_Variaveis_Sped.FB_PORTA = porta;
        }
    }
}
