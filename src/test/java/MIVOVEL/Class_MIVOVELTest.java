/*
 * Tests Class_MIVOVEL.Sped, which writes the EFD-Contribuições file, against database rows set up
 * through Limpa and Insere. Insere takes a table name followed by column values in order. Each
 * test empties the tables, inserts the company, accountant, one supplier and one energy bill, and
 * then adds its own documents. It generates the file for January 2026, checks exact record lines,
 * and checks the closing counts of each block and every 9900 record. The failure tests show that
 * missing supplier data stops generation with a dialog and no file.
 */
package MIVOVEL;

import static apoio.Class_Apoio_Teste.Dialogos;
import static apoio.Class_Apoio_Teste.Insere;
import static apoio.Class_Apoio_Teste.Limpa;
import static apoio.Class_Apoio_Teste.Programa;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import apoio.Class_Apoio_Teste.Resultado;

class Class_MIVOVELTest {

    /**
     * A relative path in the working directory. Deleting the file before and after each test keeps
     * a leftover file from making a later assertFalse(exists) fail.
     */
    private static final File ARQUIVO = new File("EFD-CONTRIBUICOES.txt");
    /**
     * The period appears in the expected 0000 line as 01012026 and 31012026.
     */
    private static final Date INICIO = Date.valueOf("2026-01-01");
    private static final Date FIM = Date.valueOf("2026-01-31");

    @BeforeEach
    void prepara() throws Exception {
        // Clears every table the writer reads, so rows left by another test class cannot add
        // records.
        Limpa("CIDADES", "INF_EMPRESA", "CONFIGURA_SPED", "FORNECEDORES", "NFE_DADOS", "NFE_STATUS", "NFE_DESTINATARIO",
                "NFE_TRANSPORTADORA", "NFE_PRODUTOS", "NFCE_DADOS", "NFCE_STATUS", "NFCE_TOTAIS", "NFCE_PRODUTOS", "COMPRAS",
                "COMPRAS_PRODUTOS", "PRODUTOS", "PRODUTOS_CFOP", "PRODUTOS_CST", "PRODUTOS_MOD_PIS", "PRODUTOS_MOD_COFINS", "SPED_BRIRETIX");
        ARQUIVO.delete();
        Insere("CIDADES", 1, "SP");
        Insere("INF_EMPRESA", "EMPRESA TESTE LTDA", "12.345.678/0001-90", "123.456.789.110", "12345", "3550308", 1);
        Insere("CONFIGURA_SPED", "CONTADOR", "123.456.789-01", "1SP123456", "98.765.432/0001-10", "01001-000", "RUA A", "10",
                "SALA 1", "CENTRO", "(11) 3333-4444", "(11) 3333-5555", "c@x.com", "3550308");
        // Supplier 1 is in city 1, so its UF is SP.
        Insere("FORNECEDORES", 1, "FORNECEDOR SP", "11.111.111/0001-11", "111.111", "3550308", "RUA F", "1", "", "BAIRRO", 1);
        // An energy bill of the supplier: 500,00 of base at 1,65 and 7,60.
        Insere("SPED_BRIRETIX", 1, 1, "1", "", "5000", Date.valueOf("2026-01-03"), Date.valueOf("2026-01-06"), 500.0, 90.0,
                "50", "04", 500.0, 7.6, 38.0, "50", "04", 500.0, 1.65, 8.25);
    }

    @AfterEach
    void apaga() {
        ARQUIVO.delete();
    }

    /** An authorized NF-e of sale to another state, whose first item has the given subtotal. */
    private static void NotaDeVenda(double subtotal) throws Exception {
        // City 2 is RJ, which puts the customer in another state.
        Insere("CIDADES", 2, "RJ");
        Insere("NFE_DADOS", 1, 1, "1", "100", "35260111111111111111550010000001001000000011", Timestamp.valueOf("2026-01-10 10:00:00"),
                Timestamp.valueOf("2026-01-10 11:00:00"), "0", subtotal + 50, 0.0, subtotal + 50, 0.0, 0.0, 0.0, subtotal, 18.0, 0.0, 0.0, 0.0, 2.48, 11.4);
        Insere("NFE_STATUS", 1, "Autorizada");
        Insere("NFE_DESTINATARIO", 1, "CLIENTE RJ", "33.333.333/0001-33", "333", "1058", "3304557", "RUA C", "3", "", "B", 2);
        Insere("NFE_TRANSPORTADORA", 1, "9");
        Insere("NFE_PRODUTOS", 1, "P1", "PRODUTO UM", "un", "8471.30.12", 1.0, subtotal, 0.0, "000", "5102", subtotal, 18.0, 18.0,
                0.0, 0.0, 0.0, "01", 1.65, "01", 7.6);
        // A rate of 0 leaves the item out of C170 and of the totals.
        Insere("NFE_PRODUTOS", 1, "P2", "PRODUTO DOIS", "KG", "8471.30.12", 2.0, 50.0, 0.0, "000", "5102", 0.0, 0.0, 0.0,
                0.0, 0.0, 0.0, "01", 0.0, "01", 0.0);
    }

    /** A purchase of model 55 from the given supplier, with one item of 200,00 and one of CFOP 1403. */
    private static void Compra(Integer fornecedor) throws Exception {
        // In the expected lines, the CFOP 1403 item carries its 5,00 into a C170 value of 105,00
        // with CST 99. That raises the purchase's C100 total to 305,00.
        Insere("COMPRAS", 1, fornecedor, "55", "1", "300", "35260111111111111111550010000003001000000011", Date.valueOf("2026-01-05"),
                Timestamp.valueOf("2026-01-05 09:00:00"), "0", "0", 300.0, 0.0, 0.0, 0.0, 0.0, 200.0, 36.0, 0.0, 0.0, 0.0);
        Insere("PRODUTOS", 1, "N");
        Insere("PRODUTOS_CFOP", 1, "1102");
        Insere("PRODUTOS_CFOP", 2, "1403");
        Insere("PRODUTOS_CST", 1, "000");
        Insere("PRODUTOS_MOD_PIS", 1, "50");
        Insere("PRODUTOS_MOD_COFINS", 1, "50");
        Insere("COMPRAS_PRODUTOS", 1, 1, "C2", "COMPRA DOIS", "UN", "1234.56.78", 1.0, 100.0, 0.0, 0.0, 1, 2, 0.0, 0.0, 0.0,
                0.0, 0.0, 5.0, 0.0, 0.0, 0.0, 1, 100.0, 1.65, 1, 100.0, 7.6);
        Insere("COMPRAS_PRODUTOS", 1, 1, "C1", "COMPRA UM", "UN", "1234.56.78", 10.0, 200.0, 0.0, 0.0, 1, 1, 200.0, 18.0, 36.0,
                0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1, 200.0, 1.65, 1, 200.0, 7.6);
    }

    /**
     * Takes the same arguments as the efd-contribuicoes command, in the same order, with
     * IND_REG_CUM left empty.
     */
    private static boolean Gera(Double saldo_pis, Double saldo_cofins) {
        return Class_MIVOVEL.Sped(INICIO, FIM, "0", "1", "1", "1", "", "810902", "217201", saldo_pis, saldo_cofins);
    }

    private static List<String> Linhas(File arquivo) throws Exception {
        // The file is read as ISO-8859-1, so accented text must come out in that charset to match.
        return Files.readAllLines(arquivo.toPath(), StandardCharsets.ISO_8859_1);
    }

    /**
     * Prefixes include the leading bar, so "|0" counts every block 0 record, including 0990
     * itself.
     */
    private static long Conta(List<String> linhas, String prefixo) {
        return linhas.stream().filter(l -> l.startsWith(prefixo)).count();
    }

    /** Every expected line is in the file. */
    private static void Contem(List<String> linhas, String... esperadas) {
        for (String esperada : esperadas) {
            assertTrue(linhas.contains(esperada), esperada);
        }
    }

    /** The closing counts of each block, of 9999 and of every 9900 line equal the lines of the file. */
    private static void ConfereTotais(List<String> linhas) {
        // Each block closer is counted within its own block, which is why the count includes the
        // 0990, C990, M990 or 9990 line.
        assertTrue(linhas.contains("|0990|" + Conta(linhas, "|0") + "|"));
        assertTrue(linhas.contains("|C990|" + Conta(linhas, "|C") + "|"));
        assertTrue(linhas.contains("|M990|" + Conta(linhas, "|M") + "|"));
        assertTrue(linhas.contains("|9990|" + Conta(linhas, "|9") + "|"));
        // The last line must be 9999, and its count is every line of the file.
        assertEquals("|9999|" + linhas.size() + "|", linhas.get(linhas.size() - 1));
        for (String linha : linhas) {
            if (linha.startsWith("|9900|")) {
                // "|9900|C100|4|" splits to ["", "9900", "C100", "4"], so campos[2] is the record
                // type and campos[3] the count it claims.
                String[] campos = linha.split("\\|");
                assertEquals(Long.parseLong(campos[3]), Conta(linhas, "|" + campos[2] + "|"), linha);
            }
        }
    }

    @Test
    void geraOArquivoPeloComandoDoPrograma(@TempDir Path pasta) throws Exception {
        NotaDeVenda(100.0);
        // A cancelled NF-e appears only as a C100 with status 02 and empty fields, and its
        // customer gets no 0150 record.
        Insere("NFE_DADOS", 2, 1, "1", "101", "35260111111111111111550010000001011000000011", Timestamp.valueOf("2026-01-11 10:00:00"),
                Timestamp.valueOf("2026-01-11 11:00:00"), "0", 10.0, 0.0, 10.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
        Insere("NFE_STATUS", 2, "Cancelada");
        Insere("NFE_DESTINATARIO", 2, "CLIENTE PF", "123.456.789-09", "", "1058", "3550308", "RUA D", "4", "", "B", 1);
        Insere("NFE_TRANSPORTADORA", 2, "9");
        Insere("NFCE_DADOS", 1, 1, "1", "200", "35260111111111111111650010000002001000000011", Timestamp.valueOf("2026-01-12 10:00:00"),
                Timestamp.valueOf("2026-01-12 10:00:00"), "0");
        Insere("NFCE_STATUS", 1, "Autorizada");
        // The totals give the NFC-e's C100 a document value of 60,00, an ICMS base of 40,00 and
        // ICMS of 7,20.
        Insere("NFCE_TOTAIS", 1, 60.0, 0.0, 60.0, 40.0, 7.2);
        // The two CFOP 5102 items are summed into one C175 of 40,00. That gives PIS of 40 × 1,65%
        // = 0,66 and COFINS of 40 × 7,60% = 3,04.
        Insere("NFCE_PRODUTOS", 1, "UN", 20.0, 0.0, "000", "5102", 3.6, "01", 1.65, "01", 7.6);
        Insere("NFCE_PRODUTOS", 1, "UN", 20.0, 0.0, "000", "5102", 3.6, "01", 1.65, "01", 7.6);
        // No CFOP and CST 060: grouped under 5405.
        Insere("NFCE_PRODUTOS", 1, "CX", 20.0, 0.0, "060", "", 0.0, "04", 0.0, "04", 0.0);
        Compra(1);

        // The balances go in as typed, with a thousands dot, and the program reads them as 150 and
        // 1300.
        Resultado resultado = Programa(pasta.toFile(), "efd-contribuicoes", "01/01/2026", "31/01/2026", "0", "1", "1", "1", "",
                "810902", "217201", "150,00", "1.300,00");

        // Compares the exit status and the printed output together.
        assertEquals(new Resultado(0, "Arquivo EFD-CONTRIBUICOES.txt gerado."), resultado);
        List<String> linhas = Linhas(pasta.resolve("EFD-CONTRIBUICOES.txt").toFile());
        // The credit base of 700 is the 200 from the CST 50 purchase item plus the 500 from the
        // energy bill, and 700 × 1,65% = 11,55. The debit base of 140 is the sale's 100 plus the
        // NFC-e's 40, so PIS is 140 × 1,65% = 2,31 and 9,24 of credit is left over. COFINS works
        // the same way: 53,20 − 10,64 = 42,56.
        Contem(linhas,
                "|0000|004|0|||01012026|31012026|EMPRESA TESTE LTDA|12345678000190|SP|3550308|||0|",
                "|0150|J33333333000133|CLIENTE RJ|1058|33333333000133||333|3304557||RUA C|3||B|",
                "|0150|J11111111000111|FORNECEDOR SP|1058|11111111000111||111111|3550308||RUA F|1||BAIRRO|",
                "|C100|1|0||55|02|1|101|35260111111111111111550010000001011000000011|||||||||||||||||||||",
                "|C100|1|0|J33333333000133|55|00|1|100|35260111111111111111550010000001001000000011|10012026|10012026|150,00|0|0,00|0,00|150,00|9|0,00|0,00|0,00|100,00|18,00|0,00|0,00|0,00|2,48|11,40|2,48|11,40|",
                "|C170|1|P1|PRODUTO UM|1,00|un|100,00|0,00|0|000|5102||100,00|18,00|18,00|0,00|0,00|0,00|0|||100,00|0,00|0,00|01|100,00|1,65|||1,65|01|100,00|7,60|||7,60|1|",
                "|C100|1|0||65|00|1|200|35260111111111111111650010000002001000000011|12012026|12012026|60,00|0|0,00|0,00|60,00|9|0,00|0,00|0,00|40,00|7,20|0,00|0,00|0,00|0,66|3,04|0,00|0,00|",
                "|C175|5102|40,00|0,00|01|40,00|1,65|||0,66|01|40,00|7,60|||3,04|1||",
                "|C175|5405|20,00|0,00|04|20,00|0,00|||0,00|04|20,00|0,00|||0,00|1||",
                "|C100|0|1|J11111111000111|55|00|1|300|35260111111111111111550010000003001000000011|05012026|05012026|300,00|0|0,00|0,00|305,00|0|0,00|0,00|0,00|200,00|36,00|0,00|0,00|0,00|5,03|23,18|0,00|0,00|",
                "|C170|1|C2|COMPRA DOIS|1,00|UN|105,00|0,00|0|000|1403||0,00|0,00|0,00|0,00|0,00|5,00|0|||0,00|0,00|0,00|99|100,00|1,65|||1,65|99|100,00|7,60|||7,60|1|",
                "|C170|2|C1|COMPRA UM|10,00|UN|200,00|0,00|0|000|1102||200,00|18,00|36,00|0,00|0,00|0,00|0|||0,00|0,00|0,00|50|200,00|1,65|||3,30|50|200,00|7,60|||15,20|1|",
                "|C500|J11111111000111|06|00|1||5000|03012026|06012026|500,00|90,00||8,25|38,00|",
                "|C501|50|500,00|04|500,00|1,6500|8,25|1|",
                "|C505|50|500,00|04|500,00|7,6000|38,00|1|",
                "|M100|101|0|700,00|1,6500|||11,55|0,00|0,00|0,00|11,55|1|2,31|9,24|",
                "|M105|01|50|200,00|0,00|200,00|200,00|||Aquisicao de bens para revenda|",
                "|M105|04|50|500,00|0,00|500,00|500,00|||Energia eletrica e termica, inclusive sob a forma de vapor|",
                "|M200|2,31|2,31|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|",
                "|M210|01|140,00|140,00|0,00|0,00|140,00|1,6500|||2,31|0,00|0,00|||2,31|",
                "|M500|101|0|700,00|7,6000|||53,20|0,00|0,00|0,00|53,20|1|10,64|42,56|",
                "|M600|10,64|10,64|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|",
                "|M610|01|140,00|140,00|0,00|0,00|140,00|7,6000|||10,64|0,00|0,00|||10,64|",
                // The credit left after the debt (9,24 and 42,56) is added to the balance.
                "|1100|122025|01||101|159,24||159,24|0,00|||159,24|0,00|||||159,24|",
                "|1500|122025|01||101|1342,56||1342,56|0,00|||1342,56|0,00|||||1342,56|");
        // Only the RJ customer and the supplier appear, because the cancelled note's customer is
        // left out.
        assertEquals(2, Conta(linhas, "|0150|"));
        assertEquals(4, Conta(linhas, "|C100|"));
        // One M505 line for each credit nature: 01 for goods and 04 for energy.
        assertEquals(2, Conta(linhas, "|M505|"));
        ConfereTotais(linhas);
    }

    @Test
    void debitoAcimaDoCreditoFicaAPagarEOSaldoDescontadoParaNoSaldoAnterior() throws Exception {
        // A sale of 10000 gives a PIS debit of 165,00. The only credit is the energy bill's 8,25,
        // leaving 156,75 due. For COFINS, 760,00 − 38,00 leaves 722,00 due.
        NotaDeVenda(10000.0);

        assertTrue(Gera(100.0, 1000.0));

        List<String> linhas = Linhas(ARQUIVO);
        Contem(linhas,
                "|M100|101|0|500,00|1,6500|||8,25|0,00|0,00|0,00|8,25|0|8,25|0,00|",
                "|M200|165,00|8,25|156,75|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|",
                "|M500|101|0|500,00|7,6000|||38,00|0,00|0,00|0,00|38,00|0|38,00|0,00|",
                "|M600|760,00|38,00|722,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|",
                // PIS: 156,75 due is above the balance of 100,00, so all of it is used.
                "|1100|122025|01||101|100,00||100,00|0,00|||100,00|100,00|||||0,00|",
                // COFINS: 722,00 due is below the balance of 1000,00.
                "|1500|122025|01||101|1000,00||1000,00|0,00|||1000,00|722,00|||||278,00|");
        ConfereTotais(linhas);
    }

    @Test
    void cadaFaturaDeEnergiaEntraNoArquivo() throws Exception {
        // Inserted with a null complement, which the 0150 line shows as an empty field.
        Insere("FORNECEDORES", 2, "ENERGIA DOIS", "22.222.222/0001-22", "222", "3550308", "RUA G", "2", null, "BAIRRO", 1);
        // This second bill's base of 300 plus the first bill's 500 gives the 800,00 in M105 and
        // M505.
        Insere("SPED_BRIRETIX", 2, 2, "1", "", "7000", Date.valueOf("2026-01-13"), Date.valueOf("2026-01-16"), 300.0, 54.0,
                "50", "04", 300.0, 7.6, 22.8, "50", "04", 300.0, 1.65, 4.95);

        assertTrue(Gera(0.0, 0.0));

        List<String> linhas = Linhas(ARQUIVO);
        Contem(linhas,
                "|0150|J22222222000122|ENERGIA DOIS|1058|22222222000122||222|3550308||RUA G|2||BAIRRO|",
                "|C500|J22222222000122|06|00|1||7000|13012026|16012026|300,00|54,00||4,95|22,80|",
                "|M105|04|50|800,00|0,00|800,00|800,00|||Energia eletrica e termica, inclusive sob a forma de vapor|",
                "|M505|04|50|800,00|0,00|800,00|800,00|||Energia eletrica e termica, inclusive sob a forma de vapor|");
        assertEquals(2, Conta(linhas, "|0150|"));
        // Each bill yields its own C500, C501 and C505 records.
        assertEquals(List.of(2L, 2L, 2L), List.of(Conta(linhas, "|C500|"), Conta(linhas, "|C501|"), Conta(linhas, "|C505|")));
        ConfereTotais(linhas);
    }

    @Test
    void camposOpcionaisVaziosNaoInterrompemOArquivo() throws Exception {
        // Replaces the accountant with one whose complement and fax are null. The 0100 line shows
        // these as empty fields.
        Limpa("CONFIGURA_SPED");
        Insere("CONFIGURA_SPED", "CONTADOR", "123.456.789-01", "1SP123456", "98.765.432/0001-10", "01001-000", "RUA A", "10",
                null, "CENTRO", "(11) 3333-4444", null, "c@x.com", "3550308");
        Insere("FORNECEDORES", 2, "FORNECEDOR DOIS", "22.222.222/0001-22", "222", "3550308", "RUA G", "2", null, "BAIRRO", 1);
        Compra(2);
        // An item with a null code is listed in 0200 under product id 1. Its PIS is 50 × 1,65% =
        // 0,825, written as 0,83.
        Insere("COMPRAS_PRODUTOS", 1, 1, null, "COMPRA TRES", "UN", "1234.56.78", 1.0, 50.0, 0.0, 0.0, 1, 1, 0.0, 0.0, 0.0,
                0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1, 50.0, 1.65, 1, 50.0, 7.6);
        // An NF-e and an NFC-e with no exit date, the NF-e to a customer with no complement.
        Insere("NFE_DADOS", 1, 1, "1", "100", "35260111111111111111550010000001001000000011", Timestamp.valueOf("2026-01-10 10:00:00"),
                null, "0", 10.0, 0.0, 10.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
        Insere("NFE_STATUS", 1, "Autorizada");
        Insere("NFE_DESTINATARIO", 1, "CLIENTE SP", "33.333.333/0001-33", "333", "1058", "3550308", "RUA C", "3", null, "B", 1);
        Insere("NFE_TRANSPORTADORA", 1, "9");
        Insere("NFCE_DADOS", 1, 1, "1", "200", "35260111111111111111650010000002001000000011", Timestamp.valueOf("2026-01-12 10:00:00"), null, "0");
        Insere("NFCE_STATUS", 1, "Autorizada");
        Insere("NFCE_TOTAIS", 1, 0.0, 0.0, 0.0, 0.0, 0.0);

        // A true result shows that null exit dates and null optional text do not stop the file
        // being written.
        assertTrue(Gera(0.0, 0.0));

        List<String> linhas = Linhas(ARQUIVO);
        Contem(linhas,
                "|0100|CONTADOR|12345678901|1123456|98765432000110|01001000|RUA A|10||CENTRO|1133334444||c@x.com|3550308|",
                "|0150|J33333333000133|CLIENTE SP|1058|33333333000133||333|3550308||RUA C|3||B|",
                "|0150|J22222222000122|FORNECEDOR DOIS|1058|22222222000122||222|3550308||RUA G|2||BAIRRO|",
                // The item with no code goes under its product id.
                "|0200|1|COMPRA TRES|||UN|00|12345678||||0,00|",
                "|C170|3|1|COMPRA TRES|1,00|UN|50,00|0,00|0|000|1102||0,00|0,00|0,00|0,00|0,00|0,00|0|||0,00|0,00|0,00|50|50,00|1,65|||0,83|50|50,00|7,60|||3,80|1|",
                "|C100|1|0|J33333333000133|55|00|1|100|35260111111111111111550010000001001000000011|10012026||10,00|0|0,00|0,00|10,00|9|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|",
                "|C100|1|0||65|00|1|200|35260111111111111111650010000002001000000011|12012026||0,00|0|0,00|0,00|0,00|9|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|");
        ConfereTotais(linhas);
    }

    @Test
    void compraSemFornecedorNaoGeraOArquivo() throws Exception {
        // Gives the purchase a null supplier.
        Compra(null);

        boolean[] gerado = new boolean[1];
        // Dialogos collects the dialog messages shown while the lambda runs. The one-element array
        // lets the lambda hand back Gera's result.
        List<String> mensagens = Dialogos(() -> gerado[0] = Gera(0.0, 0.0));

        assertFalse(gerado[0]);
        assertEquals(List.of("Algumas compras não possuem fornecedor, para gerar o Sped será necessário informá-los!"), mensagens);
        assertFalse(ARQUIVO.exists());
    }

    @Test
    void fornecedorSemUFNaoGeraOArquivo() throws Exception {
        // City 9 carries "XX" as its UF, and the writer refuses that UF with the supplier's name
        // in the message.
        Insere("CIDADES", 9, "XX");
        Insere("FORNECEDORES", 9, "FORNECEDOR SEM UF", "44.444.444/0001-44", "", "", "", "", "", "", 9);
        Compra(9);

        boolean[] gerado = new boolean[1];
        List<String> mensagens = Dialogos(() -> gerado[0] = Gera(0.0, 0.0));

        assertFalse(gerado[0]);
        assertEquals(List.of("Informe a UF correta do fornecedor FORNECEDOR SEM UF"), mensagens);
        assertFalse(ARQUIVO.exists());
    }
}
