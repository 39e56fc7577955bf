/*
 * Drives the bill window end to end: Abre starts the program through Class_Principal.main with the
 * "lancar-fatura" or "editar-fatura" command, each test fills the window's static fields as a user
 * would, clicks save inside Dialogos to catch the message, and then reads SPED_BRIRETIX back
 * through Consulta. Each test starts from empty tables plus supplier 7 and ends with every window
 * disposed, so the one-window check in Abre holds for the next test.
 */
package briretix;

import static apoio.Class_Apoio_Teste.Consulta;
import static apoio.Class_Apoio_Teste.Dialogos;
import static apoio.Class_Apoio_Teste.Insere;
import static apoio.Class_Apoio_Teste.Limpa;
import static briretix.Interface_Lancar_Fatura_BrireTix.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import com.toedter.calendar.JDateChooser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import principal.Class_Principal;

class Class_Faturas_BrireTixTest {

    /**
     * Every stored column except the id, in a fixed order, so expected rows can be written by
     * position; index 7 is ENERIA_ELET_VALOR_ICMS.
     */
    private static final String COLUNAS = "ENERIA_ELET_FORNECEDOR, ENERIA_ELET_SERIE, ENERIA_ELET_SUBSERIE, ENERIA_ELET_NUMERO_DOC, "
            + "ENERIA_ELET_DATA_EMISSAO, ENERIA_ELET_DATA_ENTRADA, ENERIA_ELET_VALOR_TOTAL, ENERIA_ELET_VALOR_ICMS, "
            + "ENERIA_ELET_MOD_COFINS, ENERIA_ELET_COD_BC_COFINS, ENERIA_ELET_BC_COFINS, ENERIA_ELET_ALIQ_COFINS, ENERIA_ELET_VALOR_COFINS, "
            + "ENERIA_ELET_MOD_PIS, ENERIA_ELET_COD_BC_PIS, ENERIA_ELET_BC_PIS, ENERIA_ELET_ALIQ_PIS, ENERIA_ELET_VALOR_PIS";

    @BeforeEach
    void prepara() throws Exception {
        // Bills are removed before suppliers; the supplier inserted next has the leading value 7,
        // which Preenche and Guarda refer to.
        Limpa("SPED_BRIRETIX", "FORNECEDORES");
        Insere("FORNECEDORES", 7, "ENERGIA SA", "22.222.222/0001-22", "222", "3304557", "RUA E", "2", "", "CENTRO", 2);
    }

    @AfterEach
    void fecha() throws Exception {
        // Runs on the event thread; also called inside a test to close the first window before a
        // second one is opened.
        EventQueue.invokeAndWait(() -> {
            for (Window janela : Window.getWindows()) {
                janela.dispose();
            }
        });
    }

    /** Starts the program with the command and returns the window it opened. */
    private static Window Abre(String... comando) throws Exception {
        Class_Principal.main(comando);
        List<Window> abertas = new ArrayList<>();
        EventQueue.invokeAndWait(() -> {
            for (Window janela : Window.getWindows()) {
                if (janela instanceof Interface_Lancar_Fatura_BrireTix && janela.isShowing()) {
                    abertas.add(janela);
                }
            }
        });
        // Fails when the command opened no window, or when a window from an earlier step is still
        // showing.
        assertEquals(1, abertas.size());
        return abertas.get(0);
    }

    /** Stores bill 5 of supplier 7. */
    private static void Guarda() throws Exception {
        // The leading 5 is the id that the edit tests open and query by; the 7 links the bill to
        // the supplier from prepara.
        Insere("SPED_BRIRETIX", 5, 7, "1", "", "5000", Date.valueOf("2026-01-03"), Date.valueOf("2026-01-06"), 1234.56, 222.22,
                "73", "04", 1234.56, 7.6, 93.83, "50", "04", 1234.56, 1.65, 20.37);
    }

    /** The text field where the user types the date. */
    private static JTextField Editor(JDateChooser data) {
        return (JTextField) data.getDateEditor().getUiComponent();
    }

    private static void Preenche(String fornecedor) {
        txt_fornecedor_id.setText(fornecedor);
        // The spaces around the series are expected to be stripped: the saved row holds "1".
        txt_serie.setText(" 1 ");
        txt_sub_serie.setText("");
        txt_numero_documento.setText("5000");
        // Typed as the users write dates.
        Editor(txt_data_documento).setText("03/01/2026");
        Editor(txt_data_entrada).setText("06/01/2026");
        // Amounts are typed with a comma decimal and dot thousands separator, e.g. "1.234,56" is
        // saved as 1234.56.
        txt_valor_documento.setText("1.234,56");
        txt_valor_icms.setText("222,22");
        // The last COFINS item is saved as "99" and the first PIS item as "50", as the expected
        // row in lancaUmaFaturaPeloFormulario shows.
        txt_mod_cofins.setSelectedIndex(txt_mod_cofins.getItemCount() - 1);
        txt_codigo_bc_cofins.setText("04");
        txt_bc_cofins.setText("1.234,56");
        txt_aliquota_cofins.setText("7,60");
        txt_valor_cofins.setText("93,83");
        txt_mod_pis.setSelectedIndex(0);
        txt_codigo_bc_pis.setText("04");
        txt_bc_pis.setText("1.234,56");
        txt_aliquota_pis.setText("1,65");
        txt_valor_pis.setText("20,37");
    }

    @Test
    void lancaUmaFaturaPeloFormulario() throws Exception {
        Window janela = Abre("lancar-fatura");
        Preenche("7");

        // doClick runs on the test thread, so the save's message dialog blocks it until Dialogos
        // closes that dialog.
        List<String> mensagens = Dialogos(btn_salvar::doClick);

        assertEquals(List.of("Fatura salva com sucesso!"), mensagens);
        // A successful save disposes the window.
        assertFalse(janela.isDisplayable());
        assertEquals(List.of(List.of(7, "1", "", "5000", Date.valueOf("2026-01-03"), Date.valueOf("2026-01-06"), 1234.56, 222.22,
                "99", "04", 1234.56, 7.6, 93.83, "50", "04", 1234.56, 1.65, 20.37)),
                Consulta("select " + COLUNAS + " from SPED_BRIRETIX"));
    }

    @Test
    void fornecedorQueNaoEhNumeroNaoSalvaEMantemOFormulario() throws Exception {
        Window janela = Abre("lancar-fatura");
        Preenche("12 a");

        List<String> mensagens = Dialogos(btn_salvar::doClick);

        // The dialog shows the exception's text; the window stays open with the typed text kept,
        // and nothing is saved.
        assertEquals(List.of("java.lang.NumberFormatException: For input string: \"12 a\""), mensagens);
        assertTrue(janela.isShowing());
        assertEquals("12 a", txt_fornecedor_id.getText());
        assertTrue(Consulta("select * from SPED_BRIRETIX").isEmpty());
    }

    @Test
    void dataVaziaMostraOErroENaoSalva() throws Exception {
        Window janela = Abre("lancar-fatura");
        Preenche("7");
        // Clearing the editor text leaves the chooser without a date, which is expected to surface
        // as this null-date message.
        Editor(txt_data_documento).setText("");

        assertEquals(List.of("java.lang.NullPointerException: date must not be null"), Dialogos(btn_salvar::doClick));
        assertTrue(janela.isShowing());
        assertTrue(Consulta("select * from SPED_BRIRETIX").isEmpty());

        // The same check on the edit path: after the failed save the stored entry date must be
        // unchanged.
        fecha();
        Guarda();
        janela = Abre("editar-fatura", "5");
        Editor(txt_data_entrada).setText("");

        assertEquals(List.of("java.lang.NullPointerException: date must not be null"), Dialogos(btn_salvar::doClick));
        assertTrue(janela.isShowing());
        assertEquals(List.of(List.of(Date.valueOf("2026-01-06"))), Consulta("select ENERIA_ELET_DATA_ENTRADA from SPED_BRIRETIX"));
    }

    @Test
    void editaUmaFaturaGuardada() throws Exception {
        Guarda();
        List<Object> antes = Consulta("select " + COLUNAS + " from SPED_BRIRETIX").get(0);
        Window janela = Abre("editar-fatura", "5");

        assertEquals("7", txt_fornecedor_id.getText());
        // Loaded amounts show a comma decimal without a thousands separator, and rates keep two
        // decimals, so 7.6 appears as "7,60".
        assertEquals("1234,56", txt_valor_documento.getText());
        assertEquals("7,60", txt_aliquota_cofins.getText());
        assertTrue(String.valueOf(txt_mod_cofins.getSelectedItem()).startsWith("73 - "));
        assertTrue(String.valueOf(txt_mod_pis.getSelectedItem()).startsWith("50 - "));
        assertEquals("06/01/2026", Editor(txt_data_entrada).getText());

        txt_valor_icms.setText("99,90");
        List<String> mensagens = Dialogos(btn_salvar::doClick);

        assertEquals(List.of("Fatura salva com sucesso!"), mensagens);
        assertFalse(janela.isDisplayable());
        List<Object> depois = new ArrayList<>(antes);
        // Only ICMS changed, so the row must equal the earlier one with 222.22 replaced by 99.9 at
        // index 7.
        depois.set(7, 99.9);
        assertEquals(List.of(depois), Consulta("select " + COLUNAS + " from SPED_BRIRETIX where ENERIA_ELET_ID = ?", 5));
    }
}
