/*
 * Tests the prior credit balances for ICMS and ICMS-ST, using documents dated before the cut-off
 * of 01/02/2026. The setup spreads entries, exits, NFC-e and purchases across SP and RJ, and adds
 * one of each on the cut-off date to show that date is excluded. Each calculation is called twice
 * to show repeated calls agree. A larger debit is then added to show the balance goes to zero
 * rather than negative.
 */
package VALVOLIN;

import static apoio.Class_Apoio_Teste.Insere;
import static apoio.Class_Apoio_Teste.Limpa;
import static apoio.Class_Apoio_Teste.Programa;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.sql.Date;
import java.sql.Timestamp;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import apoio.Class_Apoio_Teste.Resultado;

class Class_VL_SLD_CREDOR_ANTTest {

    /**
     * Documents dated exactly on this day are not counted.
     */
    private static final Date DATA = Date.valueOf("2026-02-01");

    @BeforeEach
    void prepara() throws Exception {
        Limpa("CIDADES", "FORNECEDORES", "NFE_DADOS", "NFE_STATUS", "NFE_DESTINATARIO", "NFE_TRANSPORTADORA", "NFE_PRODUTOS",
                "NFCE_DADOS", "NFCE_STATUS", "NFCE_PRODUTOS", "COMPRAS", "COMPRAS_PRODUTOS", "PRODUTOS_CFOP", "PRODUTOS_CST");
        Insere("CIDADES", 1, "SP");
        Insere("CIDADES", 2, "RJ");
        Insere("FORNECEDORES", 1, "FORNECEDOR SP", "11.111.111/0001-11", "", "", "", "", "", "", 1);
        Insere("FORNECEDORES", 2, "FORNECEDOR RJ", "22.222.222/0001-22", "", "", "", "", "", "", 2);
        Insere("PRODUTOS_CFOP", 1, "1102");
        Insere("PRODUTOS_CST", 1, "000");
        // Entry to SP: ICMS 100 + 50 and ST 30 of credit.
        Nota(1, 0, "2026-01-10", 1, 100.0, 30.0);
        // This second item on note 1 supplies the 50 of ICMS that joins the first item's 100.
        Insere("NFE_PRODUTOS", 1, "P2", "", "UN", "", 1.0, 50.0, 0.0, "000", "5102", 50.0, 18.0, 50.0, 0.0, 0.0, 0.0, "01", 0.0, "01", 0.0);
        // Exit to RJ: ICMS 40 and ST 10 of debit.
        Nota(2, 1, "2026-01-20", 2, 40.0, 10.0);
        // Exit on the date: stays out.
        Nota(3, 1, "2026-02-01", 1, 1000.0, 1000.0);
        // NFC-e ICMS 20 of debit; the one on the date stays out.
        NotaAoConsumidor(1, "2026-01-15", 20.0);
        NotaAoConsumidor(2, "2026-02-01", 500.0);
        // Purchases from SP (ICMS 36, ST 5) and RJ (ST 25); the one on the date stays out.
        Compra(1, 1, "2026-01-05", 36.0, 5.0);
        Compra(2, 2, "2026-01-06", 0.0, 25.0);
        Compra(3, 1, "2026-02-01", 999.0, 999.0);
    }

    private static void Nota(int id, int tipo, String dia, int cidade, double icms, double icms_st) throws Exception {
        // One authorised NF-e with a single item P1 of 100, carrying the given ICMS and ST. Type 0
        // is an entry (credit) and type 1 an exit (debit), as the setup comments show. The city
        // sets the customer's UF.
        Insere("NFE_DADOS", id, tipo, "1", String.valueOf(id), "", Timestamp.valueOf(dia + " 10:00:00"), null, "0",
                0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
        Insere("NFE_STATUS", id, "Autorizada");
        Insere("NFE_DESTINATARIO", id, "CLIENTE", "", "", "1058", "", "", "", "", "", cidade);
        Insere("NFE_TRANSPORTADORA", id, "9");
        Insere("NFE_PRODUTOS", id, "P1", "", "UN", "", 1.0, 100.0, 0.0, "000", "5102", 100.0, 18.0, icms, 0.0, 0.0, icms_st,
                "01", 0.0, "01", 0.0);
    }

    private static void NotaAoConsumidor(int id, String dia, double icms) throws Exception {
        Insere("NFCE_DADOS", id, 1, "1", String.valueOf(id), "", Timestamp.valueOf(dia + " 10:00:00"), null, "0");
        Insere("NFCE_STATUS", id, "Autorizada");
        Insere("NFCE_PRODUTOS", id, "UN", 100.0, 0.0, "000", "5102", icms, "01", 0.0, "01", 0.0);
    }

    private static void Compra(int id, int fornecedor, String dia, double icms, double icms_st) throws Exception {
        // The id is appended to the access key, so each purchase gets a different key.
        Insere("COMPRAS", id, fornecedor, "55", "1", String.valueOf(id), "3526011111111111111155001000000300100000001" + id,
                Date.valueOf(dia), Timestamp.valueOf(dia + " 09:00:00"), "0", "0", 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
        // The item carries the given ICMS and ST. The ST test counts a purchase as credit in its
        // supplier's UF.
        Insere("COMPRAS_PRODUTOS", id, null, "C1", "", "UN", "", 1.0, 200.0, 0.0, 0.0, 1, 1, 200.0, 18.0, icms, 0.0, 0.0, icms_st,
                0.0, 0.0, 0.0, null, 0.0, 0.0, null, 0.0, 0.0);
    }

    @Test
    void saldoCredorPeloComandoDoPrograma(@TempDir Path pasta) throws Exception {
        // Credits 150 + 36, debits 40 + 20.
        assertEquals(new Resultado(0, "126,00"), Programa(pasta.toFile(), "saldo-credor", "01/02/2026"));
    }

    @Test
    void saldoCredorSeRepeteEDebitoMaiorDaZero() throws Exception {
        // The second call must match the first, so a call must not change the balance it reads.
        assertEquals(126.0, Class_VL_SLD_CREDOR_ANT.VL_SLD_CREDOR_ANT(DATA), 0.001);
        assertEquals(126.0, Class_VL_SLD_CREDOR_ANT.VL_SLD_CREDOR_ANT(DATA), 0.001);

        NotaAoConsumidor(3, "2026-01-31", 200.0);

        // With 200 more of NFC-e debit, 126 − 200 = −74, which comes out as 0.
        assertEquals(0.0, Class_VL_SLD_CREDOR_ANT.VL_SLD_CREDOR_ANT(DATA), 0.001);
    }

    @Test
    void saldoCredorSTPeloComandoDoPrograma(@TempDir Path pasta) throws Exception {
        // SP: entry ST 30 and the SP purchase's 5.
        assertEquals(new Resultado(0, "35,00"), Programa(pasta.toFile(), "saldo-credor-st", "01/02/2026", "SP"));
    }

    @Test
    void saldoCredorSTContaSoAUFECompraSempreComoCredito() throws Exception {
        // RJ: the RJ purchase's 25 of credit against the exit's 10; nothing of SP, no NFC-e.
        assertEquals(15.0, Class_VL_SLD_CREDOR_ANT_ST.VL_SLD_CREDOR_ANT_ST(DATA, "RJ"), 0.001);
        assertEquals(15.0, Class_VL_SLD_CREDOR_ANT_ST.VL_SLD_CREDOR_ANT_ST(DATA, "RJ"), 0.001);

        Nota(4, 1, "2026-01-25", 2, 0.0, 40.0);

        // The new exit's 40 of ST gives 15 − 40 = −25, which comes out as 0.
        assertEquals(0.0, Class_VL_SLD_CREDOR_ANT_ST.VL_SLD_CREDOR_ANT_ST(DATA, "RJ"), 0.001);
    }
}
