/*
 * Builds a pipe-delimited EFD-Contribuições text file from the company's sales, purchase and
 * energy-bill tables. Sped opens the database connection and checks that purchases in the period
 * have suppliers with a valid state. It then resets all static counters and totals and calls the
 * record writers in the fixed order of the file's blocks. The writers share the connection, the
 * line counters, the company state and the PIS/COFINS totals. The C writers fill the totals that
 * the M writers read, the M writers set the balances the 1100/1500 writers read, and the block 9
 * writer reads every counter, so the call order cannot change.
 */
package MIVOVEL;

import banco_de_dados.Class_Conexao;

import java.awt.HeadlessException;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.JOptionPane;

/**
 * All state is static, so two Sped calls running at the same time would share one connection and
 * one set of counters and totals.
 */
public class Class_MIVOVEL {

   /**
     * This connection must be open before any record method runs.
     * A null connection throws NullPointerException, which the catch clauses do not handle.
     */
   private static Connection conn = null;
    /**
     * Number of 0150 participant lines; only the 9900 writer reads it.
     */
    private static Integer COUNT_0150;
    /**
     * Number of 0190 unit lines; reported in the 9900 line for 0190.
     */
    private static Integer COUNT_0190;
    /**
     * Number of 0200 item lines, covering purchase and NF-e products together because both loops
     * share one duplicate list.
     */
    private static Integer COUNT_0200;
    /**
     * Number of 0500 account lines: 1 when no fixed-asset product was bought in the period, 2
     * otherwise.
     */
    private static Integer COUNT_0500;
    /**
     * COUNT_0990 and COUNT_9999 rise with every line written below, alongside the per-record
     * counter.
     * Starts at 1 so the count also covers the 0990 line itself.
     */
    private static Integer COUNT_0990;
    /**
     * These counters are static and accumulate across calls. Registro_C100 never resets them.
     */
    private static Integer COUNT_C100;
    /**
     * Each C170 line written adds one to all three counters. C990 and 9999 start at 1, not 0.
     * The C170 writers only ever add to the counters and totals below, so they accumulate across
     * every call.
     */
    private static Integer COUNT_C170;
    /**
     * Number of grouped C175 lines from NFC-e documents; the 9900 writer lists C175 only when this
     * is above zero.
     */
    private static Integer COUNT_C175;
    /**
     * Holds C500, C501 and C505 lines together, three per energy bill, so after
     * Registro_C500_C501_C505 it is a multiple of three. The 9900 writer divides it by 3, e.g. 2
     * bills give 6 and each of the three types is declared with 2.
     */
    private static Integer COUNT_C500;
    /**
     * Line count of block C, including C001, C010 and C990 itself, written by Registro_C990.
     */
    private static Integer COUNT_C990;
    /**
     * Number of M105 lines, one per PIS credit group that made it into the list (resale, fixed
     * assets, energy, returns), so from 0 to 4.
     */
    private static Integer COUNT_M105;
    /**
     * M400 and M410 are always written in pairs, so these two counts stay equal; the 9900 writer
     * tests only COUNT_M400 before listing both.
     */
    private static Integer COUNT_M400;
    private static Integer COUNT_M410;
    /**
     * Number of M505 lines, one per COFINS credit group, built the same way as the M105 list.
     */
    private static Integer COUNT_M505;
    /**
     * M800 and M810 are written in pairs, like M400/M410, so one test on COUNT_M800 decides
     * whether both are listed in block 9.
     */
    private static Integer COUNT_M800;
    private static Integer COUNT_M810;
    /**
     * Starts at 1 rather than 0, unlike the per-record counters.
     * COUNT_M990, COUNT_9900 and COUNT_9999 start at 1 so that each closing record counts its own
     * line. COUNT_9999 is never incremented after the 9999 line is written, and Registro_M990 does
     * not increment COUNT_M990.
     */
    private static Integer COUNT_M990;
    /**
     * Starts at 1 and ends as the block 9 line count; see the arithmetic in
     * Registro_9001_9900_9990.
     */
    private static Integer COUNT_9900;
    /**
     * Total line count of the file. Every writer adds one per line it writes, and the value is
     * printed as the last record.
     */
    private static Integer COUNT_9999;
    /**
     * Company state read from the city join in the 0000 writer. C100 compares each recipient's or
     * supplier's state against it; it stays empty if that query returned no row.
     */
    private static String UF;
    /**
     * Set by the PIS M writer: positive is the part of the debit the period's credit did not
     * cover, negative is credit left over. Sped passes it to Registro_1100.
     */
    private static Double SALDO_DESCONTAR_PIS;
    /**
     * Same sign rule as SALDO_DESCONTAR_PIS, set by the COFINS M writer and passed to
     * Registro_1500.
     */
    private static Double SALDO_DESCONTAR_COFINS;
    /**
     * Registro_C175_NFCE only adds to the totals and counters. They keep their values across calls for
     * the whole file.
     */
    private static Double BASE_CALCULO_COFINS_01;
    /**
     * COFINS bases per code. Codes 04 to 09 have their own field, and any other code, including 01
     * and 50, falls into the _01 field through the default branch of the switches.
     */
    private static Double BASE_CALCULO_COFINS_04;
    private static Double BASE_CALCULO_COFINS_05;
    private static Double BASE_CALCULO_COFINS_06;
    private static Double BASE_CALCULO_COFINS_07;
    private static Double BASE_CALCULO_COFINS_08;
    private static Double BASE_CALCULO_COFINS_09;
    /**
     * COFINS totals sum item subtotals before discount, while the BASE_CALCULO fields subtract the
     * discount, e.g. subtotal 100.00 with discount 10.00 adds 100.00 here and 90.00 to the base.
     */
    private static Double TOTAL_COFINS_01;
    private static Double TOTAL_COFINS_04;
    private static Double TOTAL_COFINS_05;
    private static Double TOTAL_COFINS_06;
    private static Double TOTAL_COFINS_07;
    private static Double TOTAL_COFINS_08;
    private static Double TOTAL_COFINS_09;
    /**
     * BASE_CALCULO_PIS_01 and TOTAL_PIS_01 are only read by the M block. Set them before
     * Registro_M100_M105_M200_M210 runs, or it computes with 0.0.
     */
    private static Double BASE_CALCULO_PIS_01;
    /**
     * PIS bases per code, filled by the same switch layout as the COFINS fields, with any code
     * other than 04 to 09 landing in BASE_CALCULO_PIS_01.
     */
    private static Double BASE_CALCULO_PIS_04;
    private static Double BASE_CALCULO_PIS_05;
    private static Double BASE_CALCULO_PIS_06;
    private static Double BASE_CALCULO_PIS_07;
    private static Double BASE_CALCULO_PIS_08;
    private static Double BASE_CALCULO_PIS_09;
    /**
     * The PIS totals for codes 04 to 09 decide which M400/M410 pairs are written; TOTAL_PIS_01 is
     * written in M210.
     */
    private static Double TOTAL_PIS_01;
    private static Double TOTAL_PIS_04;
    private static Double TOTAL_PIS_05;
    private static Double TOTAL_PIS_06;
    private static Double TOTAL_PIS_07;
    private static Double TOTAL_PIS_08;
    private static Double TOTAL_PIS_09;
    
    static {
        // These starting values match the reset inside Sped. The static block runs only once per
        // class load, so without that reset a second file would continue from the first file's
        // counts.
        Class_MIVOVEL.COUNT_0150 = 0;
        Class_MIVOVEL.COUNT_0190 = 0;
        Class_MIVOVEL.COUNT_0200 = 0;
        Class_MIVOVEL.COUNT_0500 = 0;
        Class_MIVOVEL.COUNT_0990 = 1;
        Class_MIVOVEL.COUNT_C100 = 0;
        Class_MIVOVEL.COUNT_C170 = 0;
        Class_MIVOVEL.COUNT_C175 = 0;
        Class_MIVOVEL.COUNT_C500 = 0;
        Class_MIVOVEL.COUNT_C990 = 1;
        Class_MIVOVEL.COUNT_M105 = 0;
        Class_MIVOVEL.COUNT_M400 = 0;
        Class_MIVOVEL.COUNT_M410 = 0;
        Class_MIVOVEL.COUNT_M505 = 0;
        Class_MIVOVEL.COUNT_M800 = 0;
        Class_MIVOVEL.COUNT_M810 = 0;
        Class_MIVOVEL.COUNT_M990 = 1;
        Class_MIVOVEL.COUNT_9900 = 1;
        Class_MIVOVEL.COUNT_9999 = 1;
        Class_MIVOVEL.UF = "";
        Class_MIVOVEL.SALDO_DESCONTAR_PIS = 0.0;
        Class_MIVOVEL.SALDO_DESCONTAR_COFINS = 0.0;
        Class_MIVOVEL.BASE_CALCULO_COFINS_01 = 0.0;
        Class_MIVOVEL.BASE_CALCULO_COFINS_04 = 0.0;
        Class_MIVOVEL.BASE_CALCULO_COFINS_05 = 0.0;
        Class_MIVOVEL.BASE_CALCULO_COFINS_06 = 0.0;
        Class_MIVOVEL.BASE_CALCULO_COFINS_07 = 0.0;
        Class_MIVOVEL.BASE_CALCULO_COFINS_08 = 0.0;
        Class_MIVOVEL.BASE_CALCULO_COFINS_09 = 0.0;
        Class_MIVOVEL.TOTAL_COFINS_01 = 0.0;
        Class_MIVOVEL.TOTAL_COFINS_04 = 0.0;
        Class_MIVOVEL.TOTAL_COFINS_05 = 0.0;
        Class_MIVOVEL.TOTAL_COFINS_06 = 0.0;
        Class_MIVOVEL.TOTAL_COFINS_07 = 0.0;
        Class_MIVOVEL.TOTAL_COFINS_08 = 0.0;
        Class_MIVOVEL.TOTAL_COFINS_09 = 0.0;
        Class_MIVOVEL.BASE_CALCULO_PIS_01 = 0.0;
        Class_MIVOVEL.BASE_CALCULO_PIS_04 = 0.0;
        Class_MIVOVEL.BASE_CALCULO_PIS_05 = 0.0;
        Class_MIVOVEL.BASE_CALCULO_PIS_06 = 0.0;
        Class_MIVOVEL.BASE_CALCULO_PIS_07 = 0.0;
        Class_MIVOVEL.BASE_CALCULO_PIS_08 = 0.0;
        Class_MIVOVEL.BASE_CALCULO_PIS_09 = 0.0;
        Class_MIVOVEL.TOTAL_PIS_01 = 0.0;
        Class_MIVOVEL.TOTAL_PIS_04 = 0.0;
        Class_MIVOVEL.TOTAL_PIS_05 = 0.0;
        Class_MIVOVEL.TOTAL_PIS_06 = 0.0;
        Class_MIVOVEL.TOTAL_PIS_07 = 0.0;
        Class_MIVOVEL.TOTAL_PIS_08 = 0.0;
        Class_MIVOVEL.TOTAL_PIS_09 = 0.0;
    }
    
    /**
     * Returns true only when the checks pass and the whole writer sequence ran and the file closed
     * without an exception reaching this method. The writers catch their own errors, so true does
     * not prove every record was written. The saldo_anterior values are only used as
     * previous-period balances in 1100 and 1500.
     */
    public static boolean Sped(final Date data_inicial, final Date data_final, final String IND_ATIV, final String COD_INC_TRIB, final String IND_APRO_CRED, final String COD_TIPO_CONT, final String IND_REG_CUM, final String codigo_debito_pis, final String codigo_debito_cofins, final Double saldo_anterior_pis, final Double saldo_anterior_cofins) {
        // Stays false when either check fails or an IO, SQL or headless exception is caught here.
        boolean info = false;
        try {
            // Every writer and check below reaches the database through this static field, so it
            // must be set before any of them runs.
            Class_MIVOVEL.conn = Class_Conexao.GetConnection();
            // False when some purchase in the period has no supplier; the else branch below then
            // tells the user, and no file is created.
            if (VerificaCompras(data_inicial, data_final)) {
                // VerificaComprasUF shows its own message naming the supplier, so there is no else
                // branch here and the method simply returns false.
                if (VerificaComprasUF(data_inicial, data_final)) {
                    // Static counters and totals keep the values of the previous run, so they are
                    // reset before each file. Without this, COUNT_0990 would start at the last
                    // file's count instead of 1.
                    Class_MIVOVEL.COUNT_0150 = 0;
                    Class_MIVOVEL.COUNT_0190 = 0;
                    Class_MIVOVEL.COUNT_0200 = 0;
                    Class_MIVOVEL.COUNT_0500 = 0;
                    Class_MIVOVEL.COUNT_0990 = 1;
                    Class_MIVOVEL.COUNT_C100 = 0;
                    Class_MIVOVEL.COUNT_C170 = 0;
                    Class_MIVOVEL.COUNT_C175 = 0;
                    Class_MIVOVEL.COUNT_C500 = 0;
                    Class_MIVOVEL.COUNT_C990 = 1;
                    Class_MIVOVEL.COUNT_M105 = 0;
                    Class_MIVOVEL.COUNT_M400 = 0;
                    Class_MIVOVEL.COUNT_M410 = 0;
                    Class_MIVOVEL.COUNT_M505 = 0;
                    Class_MIVOVEL.COUNT_M800 = 0;
                    Class_MIVOVEL.COUNT_M810 = 0;
                    Class_MIVOVEL.COUNT_M990 = 1;
                    Class_MIVOVEL.COUNT_9900 = 1;
                    Class_MIVOVEL.COUNT_9999 = 1;
                    Class_MIVOVEL.UF = "";
                    Class_MIVOVEL.SALDO_DESCONTAR_PIS = 0.0;
                    Class_MIVOVEL.SALDO_DESCONTAR_COFINS = 0.0;
                    Class_MIVOVEL.BASE_CALCULO_COFINS_01 = 0.0;
                    Class_MIVOVEL.BASE_CALCULO_COFINS_04 = 0.0;
                    Class_MIVOVEL.BASE_CALCULO_COFINS_05 = 0.0;
                    Class_MIVOVEL.BASE_CALCULO_COFINS_06 = 0.0;
                    Class_MIVOVEL.BASE_CALCULO_COFINS_07 = 0.0;
                    Class_MIVOVEL.BASE_CALCULO_COFINS_08 = 0.0;
                    Class_MIVOVEL.BASE_CALCULO_COFINS_09 = 0.0;
                    Class_MIVOVEL.TOTAL_COFINS_01 = 0.0;
                    Class_MIVOVEL.TOTAL_COFINS_04 = 0.0;
                    Class_MIVOVEL.TOTAL_COFINS_05 = 0.0;
                    Class_MIVOVEL.TOTAL_COFINS_06 = 0.0;
                    Class_MIVOVEL.TOTAL_COFINS_07 = 0.0;
                    Class_MIVOVEL.TOTAL_COFINS_08 = 0.0;
                    Class_MIVOVEL.TOTAL_COFINS_09 = 0.0;
                    Class_MIVOVEL.BASE_CALCULO_PIS_01 = 0.0;
                    Class_MIVOVEL.BASE_CALCULO_PIS_04 = 0.0;
                    Class_MIVOVEL.BASE_CALCULO_PIS_05 = 0.0;
                    Class_MIVOVEL.BASE_CALCULO_PIS_06 = 0.0;
                    Class_MIVOVEL.BASE_CALCULO_PIS_07 = 0.0;
                    Class_MIVOVEL.BASE_CALCULO_PIS_08 = 0.0;
                    Class_MIVOVEL.BASE_CALCULO_PIS_09 = 0.0;
                    Class_MIVOVEL.TOTAL_PIS_01 = 0.0;
                    Class_MIVOVEL.TOTAL_PIS_04 = 0.0;
                    Class_MIVOVEL.TOTAL_PIS_05 = 0.0;
                    Class_MIVOVEL.TOTAL_PIS_06 = 0.0;
                    Class_MIVOVEL.TOTAL_PIS_07 = 0.0;
                    Class_MIVOVEL.TOTAL_PIS_08 = 0.0;
                    Class_MIVOVEL.TOTAL_PIS_09 = 0.0;
                    // FileOutputStream truncates any existing file of this name in the working
                    // directory. ISO-8859-1 is used for the accented text, and try-with-resources
                    // flushes and closes the writer even when a writer call throws.
                    try (final BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("EFD-CONTRIBUICOES.txt"), "ISO-8859-1"))) {
                        // Must run first: it writes the opening records and sets UF, which
                        // Registro_C100 compares against.
                        Registro_0000_0001_0100_0110_0140(bw, data_inicial, data_final, IND_ATIV, COD_INC_TRIB, IND_APRO_CRED, COD_TIPO_CONT, IND_REG_CUM);
                        Registro_0150(bw, data_inicial, data_final);
                        Registro_0190(bw, data_inicial, data_final);
                        Registro_0200(bw, data_inicial, data_final);
                        Registro_0500(bw, data_inicial, data_final);
                        // Prints COUNT_0990, so every block 0 writer has to run before it.
                        Registro_0990(bw);
                        Registro_A001_A990(bw);
                        Registro_C001(bw);
                        // Besides writing C100/C170/C175, this fills the BASE_CALCULO and TOTAL
                        // fields that the two M writers read.
                        Registro_C100(bw, data_inicial, data_final);
                        Registro_C500_C501_C505(bw, data_inicial, data_final);
                        // Placed after every C writer because it prints the final COUNT_C990.
                        Registro_C990(bw);
                        Registro_D001_D990(bw);
                        Registro_F001_F990(bw);
                        Registro_M001(bw);
                        // Also sets SALDO_DESCONTAR_PIS, which the 1100 call reads, so it must
                        // stay before Registro_1100.
                        Registro_M100_M105_M200_M210(bw, data_inicial, data_final);
                        // Sets SALDO_DESCONTAR_COFINS for Registro_1500 and reads the COFINS and
                        // PIS totals from the C writers.
                        Registro_M400_M410_M500_M505_M600_M610_M800_M810(bw, data_inicial, data_final);
                        Registro_M990(bw);
                        Registro_1001(bw);
                        // The static balance from the M block goes in as the amount to discount,
                        // and the caller's previous balance as the balance still available.
                        Registro_1100(bw, data_inicial, Class_MIVOVEL.SALDO_DESCONTAR_PIS, saldo_anterior_pis);
                        Registro_1500(bw, data_inicial, Class_MIVOVEL.SALDO_DESCONTAR_COFINS, saldo_anterior_cofins);
                        Registro_1990(bw);
                        // Runs last because it reads every record counter and writes the final
                        // 9999 total.
                        Registro_9001_9900_9990(bw);
                        // Reached only when no writer let an exception out; it does not detect
                        // errors the writers caught and showed themselves.
                        info = true;
                    }
                }
            } else {
                // Tells the user in Portuguese to fill in the missing suppliers before the file
                // can be generated.
                JOptionPane.showMessageDialog(null, "Algumas compras não possuem fornecedor, para gerar o Sped será necessário informá-los!");
            }
            // Closed once the work is done or a check fails. When an exception is caught below,
            // this line is skipped.
            Class_MIVOVEL.conn.close();
        } catch (HeadlessException | IOException | SQLException e) {
            // Any caught error becomes a dialog, and the method returns whatever info held, false
            // unless the file was finished.
            JOptionPane.showMessageDialog(null, e.toString());
        }
        return info;
    }
    
    /**
     * Writes the first five lines of block 0 from one database row. The query cross joins
     * CONFIGURA_SPED with the company and its city, and only the first row is used. If there is no
     * row nothing is written, UF stays empty and the block 0 counters are not raised.
     */
    private static void Registro_0000_0001_0100_0110_0140(final BufferedWriter bw, final Date data_inicial, final Date data_final, final String IND_ATIV, final String COD_INC_TRIB, final String IND_APRO_CRED, final String COD_TIPO_CONT, final String IND_REG_CUM) {
        try {
            // Day, month and four-digit year with no separators, the date form used in the record
            // fields.
            final SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy");
            try (final PreparedStatement Pstmt = Class_MIVOVEL.conn.prepareStatement("select * from CONFIGURA_SPED, INF_EMPRESA inner join CIDADES on INF_EMPRESA.EMPRESA_CIDADE = CIDADES.CIDADE_ID")) {
                try (final ResultSet rs = Pstmt.executeQuery()) {
                    if (rs.next()) {
                        // Stored before writing, so the company's state is available to later
                        // writers even if a later column throws.
                        Class_MIVOVEL.UF = rs.getString("CIDADE_UF");
                        // Document numbers are reduced to digits with replaceAll, so
                        // "12.345.678/0001-90" becomes "12345678000190". A null CNPJ or IBGE
                        // column throws a NullPointerException, which the catch list here does not
                        // include.
                        bw.write("|0000|004|0|||" + df.format(data_inicial) + "|" + df.format(data_final) + "|" + rs.getString("EMPRESA_RAZAO") + "|" + rs.getString("EMPRESA_CNPJ").replaceAll("[^0-9]", "") + "|" + rs.getString("CIDADE_UF") + "|" + rs.getString("EMPRESA_IBGE").replaceAll("[^0-9]", "") + "|||" + IND_ATIV + "|");
                        bw.newLine();
                        // Every line adds to both counters. Starting from 1, the five lines here
                        // bring COUNT_0990 to 6.
                        ++Class_MIVOVEL.COUNT_0990;
                        ++Class_MIVOVEL.COUNT_9999;
                        bw.write("|0001|0|");
                        bw.newLine();
                        ++Class_MIVOVEL.COUNT_0990;
                        ++Class_MIVOVEL.COUNT_9999;
                        // Free-text fields are only trimmed, while numeric ones are stripped to
                        // digits. A null complement or fax is written empty; a null in any other
                        // of these columns throws a NullPointerException just like the line above.
                        bw.write("|0100|" + rs.getString("SPED_CONT_NOME").trim() + "|" + rs.getString("SPED_CONT_CPF").replaceAll("[^0-9]", "") + "|" + rs.getString("SPED_CONT_CRC").replaceAll("[^0-9]", "") + "|" + rs.getString("SPED_CONT_CNPJ").replaceAll("[^0-9]", "") + "|" + rs.getString("SPED_CONT_CEP").replaceAll("[^0-9]", "") + "|" + rs.getString("SPED_CONT_END").trim() + "|" + rs.getString("SPED_CONT_NUM").trim() + "|" + Objects.toString(rs.getString("SPED_CONT_COMPL"), "").trim() + "|" + rs.getString("SPED_CONT_BAIRRO").trim() + "|" + rs.getString("SPED_CONT_FONE").replaceAll("[^0-9]", "") + "|" + Objects.toString(rs.getString("SPED_CONT_FAX"), "").replaceAll("[^0-9]", "") + "|" + rs.getString("SPED_CONT_EMAIL").trim() + "|" + rs.getString("SPED_CONT_COD_MUN").replaceAll("[^0-9]", "") + "|");
                        bw.newLine();
                        ++Class_MIVOVEL.COUNT_0990;
                        ++Class_MIVOVEL.COUNT_9999;
                        // The four 0110 fields are the caller's parameters, written exactly as
                        // received.
                        bw.write("|0110|" + COD_INC_TRIB + "|" + IND_APRO_CRED + "|" + COD_TIPO_CONT + "|" + IND_REG_CUM + "|");
                        bw.newLine();
                        ++Class_MIVOVEL.COUNT_0990;
                        ++Class_MIVOVEL.COUNT_9999;
                        // Repeats the company name, CNPJ and state from 0000 and adds digits-only
                        // IE, IBGE and municipal registration.
                        bw.write("|0140|1|" + rs.getString("EMPRESA_RAZAO") + "|" + rs.getString("EMPRESA_CNPJ").replaceAll("[^0-9]", "") + "|" + rs.getString("CIDADE_UF") + "|" + rs.getString("EMPRESA_IE").replaceAll("[^0-9]", "") + "|" + rs.getString("EMPRESA_IBGE").replaceAll("[^0-9]", "") + "|" + rs.getString("EMPRESA_IM").replaceAll("[^0-9]", "") + "||");
                        bw.newLine();
                        ++Class_MIVOVEL.COUNT_0990;
                        ++Class_MIVOVEL.COUNT_9999;
                    }
                }
            }
        } catch (IOException | NumberFormatException | SQLException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    /**
     * Writes one 0150 participant line per distinct document prefix and number. The list CODIGOS
     * is shared by the three queries, so a customer who is also a supplier appears once, with the
     * data of the first query that found them.
     */
    private static void Registro_0150(BufferedWriter bw, Date data_inicial, Date data_final) {
        try {
            // Dates become dd.MM.yyyy literals inside the SQL text, and the database compares them
            // with the cast emission date.
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");

            List<String> CODIGOS = new ArrayList<>();

            // Only authorised NF-e count here. The inner join with CIDADES drops recipients
            // without a matching city row.
            try ( PreparedStatement Pstmt = conn.prepareStatement("select * from NFE_DESTINATARIO "
                    + "inner join NFE_DADOS on NFE_DESTINATARIO.NFE_ID = NFE_DADOS.NFE_DADOS_ID "
                    + "inner join NFE_STATUS on NFE_DADOS.NFE_DADOS_ID = NFE_STATUS.NFE_ID "
                    + "inner join CIDADES on NFE_DESTINATARIO.NFE_DEST_CIDADE = CIDADES.CIDADE_ID "
                    + "where cast(NFE_DADOS_DT_EMISSAO as DATE) between '" + df.format(data_inicial) + "' and '"
                    + df.format(data_final) + "' and NFE_STATUS_SITUACAO = 'Autorizada'");  ResultSet rs = Pstmt.executeQuery()) {
                while (rs.next()) {
                    String documento = "";
                    String cpf = "";
                    String cnpj = "";

                    // 11 digits are treated as a person (prefix F, CPF field) and 14 as a company
                    // (prefix J, CNPJ field). "123.456.789-09" becomes "F12345678909" with an
                    // empty CNPJ. Any other length leaves the code empty, so only the first such
                    // row is written and later ones match "" and are skipped.
                    if (rs.getString("NFE_DEST_CNPJ").replaceAll("[^0-9]", "").length() == 11) {
                        documento = "F" + rs.getString("NFE_DEST_CNPJ").replaceAll("[^0-9]", "");
                        cpf = rs.getString("NFE_DEST_CNPJ").replaceAll("[^0-9]", "");
                    } else if (rs.getString("NFE_DEST_CNPJ").replaceAll("[^0-9]", "").length() == 14) {
                        documento = "J" + rs.getString("NFE_DEST_CNPJ").replaceAll("[^0-9]", "");
                        cnpj = rs.getString("NFE_DEST_CNPJ").replaceAll("[^0-9]", "");
                    }

                    // The prefixed code is the key, so the same number under F and J would count
                    // as two participants.
                    if (!CODIGOS.contains(documento)) {
                        // Country code comes from the recipient row; the supplier lines below use
                        // a fixed literal in that position. The complement is the only nullable
                        // text column guarded here.
                        bw.write("|0150|" + documento + "|" + rs.getString("NFE_DEST_RAZAO").trim() + "|" + rs.getString("NFE_DEST_COD_PAIS") + "|" + cnpj + "|" + cpf + "|"
                                + rs.getString("NFE_DEST_IE").replaceAll("[^0-9]", "") + "|" + rs.getString("NFE_DEST_IBGE").replaceAll("[^0-9]", "") + "||"
                                + rs.getString("NFE_DEST_LOGRADOURO").trim() + "|" + rs.getString("NFE_DEST_NUMERO").trim() + "|"
                                + Objects.toString(rs.getString("NFE_DEST_COMPLEMENTO"), "").trim() + "|" + rs.getString("NFE_DEST_BAIRRO").trim() + "|");
                        bw.newLine();
                        
                        COUNT_0150++;
                        COUNT_0990++;
                        COUNT_9999++;
                        
                        CODIGOS.add(documento);
                    }
                }
            }
            // Purchases count only with a 44-character access key and document model 55, the same
            // filter the C100 purchase loop uses, so every supplier referenced there has a 0150
            // line.
            try ( PreparedStatement Pstmt = conn.prepareStatement("select * from COMPRAS "
                    + "inner join FORNECEDORES on COMPRAS.COMPRA_FORNECEDOR = FORNECEDORES.FORNECEDOR_ID "
                    + "where cast(COMPRA_DT_SISTEMA as DATE) between '" + df.format(data_inicial) + "' and '" + df.format(data_final)
                    + "' and char_length(COMPRA_CHAVE_ACESSO) = 44 and COMPRA_MODELO_DOC='55'"); ResultSet rs = Pstmt.executeQuery()) {
                while (rs.next()) {

                    String documento = "";
                    String cpf = "";
                    String cnpj = "";

                    if (rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "").length() == 11) {
                        documento = "F" + rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "");
                        cpf = rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "");
                    } else if (rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "").length() == 14) {
                        documento = "J" + rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "");
                        cnpj = rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "");
                    }

                    if (!CODIGOS.contains(documento)) {
                        // Same field layout as the recipient line, with supplier columns and the
                        // fixed country literal.
                        bw.write("|0150|" + documento + "|" + rs.getString("FORNECEDOR_NOME").trim() + "|1058|" + cnpj + "|" + cpf + "|"
                                + rs.getString("FORNECEDOR_RG_IE").replaceAll("[^0-9]", "") + "|" + rs.getString("FORNECEDOR_IBGE").replaceAll("[^0-9]", "") + "||"
                                + rs.getString("FORNECEDOR_LOGRADOURO").trim() + "|" + rs.getString("FORNECEDOR_NUMERO").trim() + "|"
                                + Objects.toString(rs.getString("FORNECEDOR_COMPLEMENTO"), "").trim() + "|" + rs.getString("FORNECEDOR_BAIRRO").trim() + "|");
                        bw.newLine();
                        
                        COUNT_0150++;
                        COUNT_0990++;
                        COUNT_9999++;
                        
                        CODIGOS.add(documento);

                    }
                }
            }
            // Energy-bill suppliers, so the C500 lines can refer to them. The entry date is
            // compared without a cast, unlike the other queries.
            try ( PreparedStatement Pstmt2 = conn.prepareStatement("select * from SPED_BRIRETIX "
                    + "inner join FORNECEDORES on SPED_BRIRETIX.ENERIA_ELET_FORNECEDOR = FORNECEDORES.FORNECEDOR_ID "
                    + "where ENERIA_ELET_DATA_ENTRADA between '" + df.format(data_inicial) + "' and '"
                    + df.format(data_final) + "'"); ResultSet rs = Pstmt2.executeQuery()) {
                while (rs.next()) {

                    String documento = "";
                    String cpf = "";
                    String cnpj = "";

                    if (rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "").length() == 11) {
                        documento = "F" + rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "");
                        cpf = rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "");
                    } else if (rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "").length() == 14) {
                        documento = "J" + rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "");
                        cnpj = rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "");
                    }

                    // Same duplicate check against CODIGOS as the earlier loops.
                    if (!CODIGOS.contains(documento)) {
                        bw.write("|0150|" + documento + "|" + rs.getString("FORNECEDOR_NOME").trim() + "|1058|" + cnpj + "|" + cpf + "|"
                                + rs.getString("FORNECEDOR_RG_IE").replaceAll("[^0-9]", "") + "|" + rs.getString("FORNECEDOR_IBGE").replaceAll("[^0-9]", "") + "||"
                                + rs.getString("FORNECEDOR_LOGRADOURO").trim() + "|" + rs.getString("FORNECEDOR_NUMERO").trim() + "|"
                                + Objects.toString(rs.getString("FORNECEDOR_COMPLEMENTO"), "").trim() + "|" + rs.getString("FORNECEDOR_BAIRRO").trim() + "|");
                        bw.newLine();
                        
                        COUNT_0150++;
                        COUNT_0990++;
                        COUNT_9999++;
                        
                        CODIGOS.add(documento);
                    }
                }
            }
        } catch (IOException | NumberFormatException | SQLException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    /**
     * Writes one 0190 unit line per distinct upper-cased unit found in NF-e items, NFC-e items and
     * purchase items of the period, in that order. One list serves all three queries, so a unit
     * already written for sales is not repeated for purchases.
     */
    private static void Registro_0190(BufferedWriter bw, Date data_inicial, Date data_final) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");

            List<String> UN = new ArrayList<>();

            // Any NF-e with a status row is included, not only authorised ones, so cancelled notes
            // can add units.
            try ( PreparedStatement Pstmt = conn.prepareStatement("select NFE_PROD_UND from NFE_PRODUTOS "
                    + "inner join NFE_DADOS on NFE_PRODUTOS.NFE_ID = NFE_DADOS.NFE_DADOS_ID "
                    + "inner join NFE_STATUS on NFE_DADOS.NFE_DADOS_ID = NFE_STATUS.NFE_ID where cast(NFE_DADOS_DT_EMISSAO as DATE) "
                    + "between '" + df.format(data_inicial) + "' and '" + df.format(data_final) + "' and NFE_STATUS_SITUACAO is not null"); ResultSet rs = Pstmt.executeQuery()) {
                while (rs.next()) {
                    // Upper-casing before the check merges "un" and "UN" into one line.
                    String unidade = rs.getString("NFE_PROD_UND").toUpperCase();

                    // Blank units are skipped. The duplicate test uses the untrimmed value, so "
                    // UN" and "UN" would each get a line.
                    if (!unidade.trim().isEmpty() && !UN.contains(unidade)) {
                        // The description is "1" followed by the unit, e.g. KG gives
                        // "|0190|KG|1KG|".
                        bw.write("|0190|" + unidade + "|1" + unidade + "|");
                        bw.newLine();
                  
                        COUNT_0190++;
                        COUNT_0990++;
                        COUNT_9999++;
                        
                        UN.add(unidade);
                    }
                }
            }

            try ( PreparedStatement Pstmt1 = conn.prepareStatement("select NFCE_PROD_UND from NFCE_PRODUTOS "
                    + "inner join NFCE_DADOS on NFCE_PRODUTOS.NFCE_ID = NFCE_DADOS.NFCE_DADOS_ID "
                    + "inner join NFCE_STATUS on NFCE_DADOS.NFCE_DADOS_ID = NFCE_STATUS.NFCE_ID "
                    + "where cast(NFCE_DADOS_DT_EMISSAO as DATE) between '" + df.format(data_inicial) + "' and '"
                    + df.format(data_final) + "' and NFCE_STATUS_SITUACAO is not null");  ResultSet rs = Pstmt1.executeQuery()) {
                while (rs.next()) {
                    String unidade = rs.getString("NFCE_PROD_UND").toUpperCase();

                    if (!unidade.trim().isEmpty() && !UN.contains(unidade)) {
                        bw.write("|0190|" + unidade + "|1" + unidade + "|");
                        bw.newLine();
                            
                        COUNT_0190++;
                        COUNT_0990++;
                        COUNT_9999++;
                        
                        UN.add(unidade);
                    }
                }
            }
            // Purchases need only the 44-character key here; unlike the 0150 and 0200 queries,
            // there is no model 55 filter.
            try ( PreparedStatement Pstmt2 = conn.prepareStatement("select COMPRA_PROD_UND from COMPRAS_PRODUTOS "
                    + "inner join COMPRAS on COMPRAS_PRODUTOS.COMPRA_ID = COMPRAS.COMPRA_ID "
                    + "where cast(COMPRA_DT_SISTEMA as DATE) between '" + df.format(data_inicial) + "' and '" + df.format(data_final)
                    + "' and char_length(COMPRA_CHAVE_ACESSO) = 44"); ResultSet rs = Pstmt2.executeQuery()) {
                while (rs.next()) {
                    String unidade = rs.getString("COMPRA_PROD_UND").toUpperCase();

                    if (!unidade.trim().isEmpty() && !UN.contains(unidade)) {
                        bw.write("|0190|" + unidade + "|1" + unidade + "|");
                        bw.newLine();
                         
                        COUNT_0190++;
                        COUNT_0990++;
                        COUNT_9999++;
                        
                        UN.add(unidade);
                    }
                }
            }

        } catch (IOException | NumberFormatException | SQLException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    /**
     * Writes one 0200 item line per distinct product code: purchase items first, then NF-e items.
     * Purchase codes come from the purchase row or fall back to PRODUTO_ID, and NF-e items use
     * NFE_PROD_ID.
     */
    private static void Registro_0200(BufferedWriter bw, Date data_inicial, Date data_final) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
            // product codes already written, so each code is listed only once
            List<String> CODIGO = new ArrayList<>();
            try (PreparedStatement Pstmt = conn.prepareStatement("select * from COMPRAS_PRODUTOS "
                    + "inner join COMPRAS on COMPRAS_PRODUTOS.COMPRA_ID = COMPRAS.COMPRA_ID "
                    + "inner join PRODUTOS on COMPRAS_PRODUTOS.COMPRA_ID_PRODUTO = PRODUTOS.PRODUTO_ID "
                    + "where cast(COMPRA_DT_SISTEMA as DATE) between '" + df.format(data_inicial) + "' "
                    + "and '" + df.format(data_final) + "' and char_length(COMPRA_CHAVE_ACESSO) = 44 "
                    + "and COMPRA_MODELO_DOC='55'")) {
                try (ResultSet rs = Pstmt.executeQuery()) {
                    while (rs.next()) {
                        String codigo = Objects.toString(rs.getString("COMPRA_PROD_CODIGO"), "").toUpperCase();
                        if (codigo.trim().isEmpty()) {
                            // A purchase item with a blank or null code is listed under its PRODUTO_ID
                            // instead.
                            codigo = rs.getString("PRODUTO_ID");
                        }
                        // A code that is still blank after the fallback is skipped.
                        if (!codigo.trim().isEmpty()) {
                            if (!CODIGO.contains(codigo)) {
                                // The unit is upper-cased, the NCM reduced to digits and the ICMS
                                // rate printed with two decimals; the fields between them are
                                // fixed literals or empty.
                                bw.write("|0200|" + codigo + "|" + rs.getString("COMPRA_PROD_DESCR").trim() + "|||" + rs.getString("COMPRA_PROD_UND").toUpperCase() + "|00|" + rs.getString("COMPRA_PROD_NCM").replaceAll("[^0-9]", "") + "||||" + String.format("%.02f", rs.getDouble("COMPRA_PROD_ALIQ_ICMS")) + "|");
                                bw.newLine();
                                COUNT_0200++;
                                COUNT_0990++;
                                COUNT_9999++;
                                CODIGO.add(codigo);
                            }
                        }
                    }
                }
            }
            try (PreparedStatement Pstmt1 = conn.prepareStatement("select * from NFE_PRODUTOS "
                    + "inner join NFE_DADOS on NFE_PRODUTOS.NFE_ID = NFE_DADOS.NFE_DADOS_ID "
                    + "inner join NFE_STATUS on NFE_DADOS.NFE_DADOS_ID = NFE_STATUS.NFE_ID "
                    + "where cast(NFE_DADOS_DT_EMISSAO as DATE) between '" + df.format(data_inicial) + "' "
                    + "and '" + df.format(data_final) + "' and NFE_STATUS_SITUACAO is not null")) {
                try (ResultSet rs = Pstmt1.executeQuery()) {
                    while (rs.next()) {
                        // Upper-cased like the purchase code, so an NF-e product whose code
                        // matches a purchase code already written is not listed again.
                        String codigo = rs.getString("NFE_PROD_ID").toUpperCase();
                        if (!codigo.trim().isEmpty()) {
                            if (!CODIGO.contains(codigo)) {
                                bw.write("|0200|" + codigo + "|" + rs.getString("NFE_PROD_DESCRICAO").trim() + "|||" + rs.getString("NFE_PROD_UND").toUpperCase() + "|00|" + rs.getString("NFE_PROD_NCM").replaceAll("[^0-9]", "") + "||||" + String.format("%.02f", rs.getDouble("NFE_PROD_ALIQUOTA_ICMS")) + "|");
                                bw.newLine();
                                COUNT_0200++;
                                COUNT_0990++;
                                COUNT_9999++;
                                CODIGO.add(codigo);
                            }
                        }
                    }
                }
            }
        } catch (IOException | NumberFormatException | SQLException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }
    
    /**
     * Writes the 0500 account lines. The first is always written; the second only when some
     * purchase item of the period is a product marked as a fixed asset. The account fields are
     * fixed literals, apart from the count.
     */
    private static void Registro_0500(BufferedWriter bw, Date data_inicial, Date data_final) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
            bw.write("|0500|01102017|09|A|00001|1|BENS PARA REVENDA|||");
            bw.newLine();
            COUNT_0500++;
            COUNT_0990++;
            COUNT_9999++;
            // Same purchase filter as the other purchase queries plus
            // PRODUTO_ATIVO_IMOBILIZADO='S'. Only the existence of a row matters, so the column
            // values are never read.
            try (PreparedStatement Pstmt = conn.prepareStatement("select * from COMPRAS_PRODUTOS "
                    + "inner join PRODUTOS on COMPRAS_PRODUTOS.COMPRA_ID_PRODUTO = PRODUTOS.PRODUTO_ID "
                    + "inner join COMPRAS on COMPRAS_PRODUTOS.COMPRA_ID = COMPRAS.COMPRA_ID "
                    + "where cast(COMPRAS.COMPRA_DT_SISTEMA as DATE) between '" + df.format(data_inicial) + "' "
                    + "and '" + df.format(data_final) + "' and char_length(COMPRA_CHAVE_ACESSO) = 44 "
                    + "and COMPRA_MODELO_DOC='55' and PRODUTO_ATIVO_IMOBILIZADO='S'", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT)) {
                try (ResultSet rs = Pstmt.executeQuery()) {
                    // the second account is written only when some fixed-asset product was bought
                    if (rs.next()) {
                        bw.write("|0500|01102017|01|A|00002|2|ATIBO IMOBILIZADO|||");
                        bw.newLine();
                        COUNT_0500++;
                        COUNT_0990++;
                        COUNT_9999++;
                    }
                }
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }
    
    /**
     * Writes the block 0 line count. With 3 participants, 2 units, 4 items and 1 account,
     * COUNT_0990 is 1 + 5 + 3 + 2 + 4 + 1 = 16, matching the 16 lines of block 0 including this
     * one.
     */
    private static void Registro_0990(BufferedWriter bw) {
        try {
            bw.write("|0990|" + COUNT_0990 + "|");
            bw.newLine();
            COUNT_9999++;
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    /**
     * Block A is always written empty, two lines with the count 2 fixed in the text. Only
     * COUNT_9999 changes.
     */
    private static void Registro_A001_A990(BufferedWriter bw) {
        try {
            bw.write("|A001|1|");
            bw.newLine();
            COUNT_9999++;
            bw.write("|A990|2|");
            bw.newLine();
            COUNT_9999++;
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    /**
     * Opens block C with indicator 0 and writes C010 with the company CNPJ in digits only. C010 is
     * written only when INF_EMPRESA has a row, yet block 9 always declares one C010 line.
     */
    private static void Registro_C001(BufferedWriter bw) {
        try {
            bw.write("|C001|0|");
            bw.newLine();
            COUNT_C990++;
            COUNT_9999++;
            try (PreparedStatement Pstmt = conn.prepareStatement("select EMPRESA_CNPJ from INF_EMPRESA")) {
                try (ResultSet rs = Pstmt.executeQuery()) {
                    if (rs.next()) {
                        // Column 1 is EMPRESA_CNPJ, the only column selected.
                        bw.write("|C010|" + rs.getString(1).replaceAll("[^0-9]", "") + "||");
                        bw.newLine();
                        COUNT_C990++;
                        COUNT_9999++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    /**
     * Writes the C100 (document) records of the period for NFe, NFCe and purchase documents,
     * each followed by its item records.
     */
    private static void Registro_C100(BufferedWriter bw, Date data_inicial,Date data_final) {

        try{

            // df builds the SQL date literals; dff formats dates written into the records.
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");

            SimpleDateFormat dff = new SimpleDateFormat("ddMMyyyy");

           // NFE

            try (PreparedStatement Pstmt = conn.prepareStatement("select * from NFE_DADOS inner join NFE_STATUS on NFE_DADOS.NFE_DADOS_ID = NFE_STATUS.NFE_ID inner join NFE_DESTINATARIO on NFE_DADOS.NFE_DADOS_ID = NFE_DESTINATARIO.NFE_ID inner join CIDADES on NFE_DESTINATARIO.NFE_DEST_CIDADE = CIDADES.CIDADE_ID inner join NFE_TRANSPORTADORA on NFE_DADOS.NFE_DADOS_ID = NFE_TRANSPORTADORA.NFE_ID where cast(NFE_DADOS_DT_EMISSAO as DATE) between '" + df.format(data_inicial) + "' and '" + df.format(data_final) + "' and NFE_STATUS_SITUACAO is not null", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
                 ResultSet rs = Pstmt.executeQuery()) {
                while (rs.next()) {

                    String documento="";

                    // Same F/J rule as the 0150 writer, so the code matches the participant line
                    // for this recipient.
                    if(rs.getString("NFE_DEST_CNPJ").replaceAll("[^0-9]", "").length()==11){
                        documento = "F"+rs.getString("NFE_DEST_CNPJ").replaceAll("[^0-9]", "");
                    }else if(rs.getString("NFE_DEST_CNPJ").replaceAll("[^0-9]", "").length()==14){
                        documento = "J"+rs.getString("NFE_DEST_CNPJ").replaceAll("[^0-9]", "");
                    }

                     // Maps the stored status text to a code: Autorizada and Corrigida to 00,
                     // Cancelada to 02, Denegada to 04. Any other text passes through unchanged
                     // and takes the short branch below.
                     String status=rs.getString("NFE_STATUS_SITUACAO").replace("Autorizada", "00").replace("Corrigida", "00").replace("Cancelada", "02").replace("Denegada", "04");

                     // Only status 00 gets the full line with values.
                     if(status.equals("00")){

                         Double pis_st=0.00,cofins_st=0.00;

                         // The NF-e PIS and COFINS are repeated in the last two fields only when
                         // the recipient's state differs from the company UF. For a same-state
                         // recipient both stay 0,00.
                         if (!UF.equals(rs.getString("CIDADE_UF"))) {

                             pis_st = rs.getDouble("NFE_DADOS_VALOR_PIS");
                             cofins_st = rs.getDouble("NFE_DADOS_VALOR_COFINS");
                         }

                        // A null exit date leaves its field empty. Literal zero fields are written
                        // as "0,00", matching what %.02f gives under a comma-decimal default
                        // locale.
                        bw.write("|C100|"+rs.getString("NFE_DADOS_TP_OPERACAO")+"|0|"+documento+"|55|"+status+"|"+rs.getString("NFE_DADOS_SERIE")+"|"+rs.getString("NFE_DADOS_NUMERO")+"|"+rs.getString("NFE_DADOS_CHAVE")+"|"+dff.format(rs.getDate("NFE_DADOS_DT_EMISSAO"))+"|"+(rs.getDate("NFE_DADOS_DT_SAIDA") == null ? "" : dff.format(rs.getDate("NFE_DADOS_DT_SAIDA")))+"|"+String.format("%.02f", rs.getDouble("NFE_DADOS_VALOR_NOTA"))+"|"+rs.getString("NFE_DADOS_FORMA_PAG")+"|"+String.format("%.02f", rs.getDouble("NFE_DADOS_VALOR_DESCONTO"))+"|0,00|"+String.format("%.02f", rs.getDouble("NFE_DADOS_VALOR_PRODUTOS"))+"|"+rs.getString("NFE_TRANS_MOD_FRETE")+"|"+String.format("%.02f", rs.getDouble("NFE_DADOS_VALOR_FRETE"))+"|"+String.format("%.02f", rs.getDouble("NFE_DADOS_VALOR_SEGURO"))+"|"+String.format("%.02f", rs.getDouble("NFE_DADOS_VALOR_OUTROS"))+"|"+String.format("%.02f", rs.getDouble("NFE_DADOS_BC_ICMS"))+"|"+String.format("%.02f", rs.getDouble("NFE_DADOS_VALOR_ICMS"))+"|"+String.format("%.02f", rs.getDouble("NFE_DADOS_BC_ICMS_ST"))+"|"+String.format("%.02f", rs.getDouble("NFE_DADOS_VALOR_ICMS_ST"))+"|"+String.format("%.02f", rs.getDouble("NFE_DADOS_VALOR_IPI"))+"|"+String.format("%.02f", rs.getDouble("NFE_DADOS_VALOR_PIS"))+"|"+String.format("%.02f", rs.getDouble("NFE_DADOS_VALOR_COFINS"))+"|"+String.format("%.02f", pis_st)+"|"+String.format("%.02f",cofins_st)+"|");

                        bw.newLine();

                    }
                    else{

                        // Cancelled or denied notes keep the operation type, model, status,
                        // series, number and key, and leave every other field empty, including the
                        // participant.
                        bw.write("|C100|"+rs.getString("NFE_DADOS_TP_OPERACAO")+"|0||55|"+status+"|"+rs.getString("NFE_DADOS_SERIE")+"|"+rs.getString("NFE_DADOS_NUMERO")+"|"+rs.getString("NFE_DADOS_CHAVE")+"|||||||||||||||||||||");

                        bw.newLine();

                    }

                    // A C100 line counts toward its own record count, the block C count and the
                    // file total.
                    COUNT_C100+=1;
                    COUNT_C990+=1;
                    COUNT_9999+=1;

                    // NFE_ID resolves to a column of a joined table that the joins make equal to
                    // NFE_DADOS_ID. The item query keeps only notes stored as Autorizada, so
                    // cancelled, denied and Corrigida notes get no C170 lines.
                    Registro_C170_NFE(bw,rs.getInt("NFE_ID"));

                }
            }

            //NFE

            //NFCE

            try (PreparedStatement Pstmt = conn.prepareStatement("select * from NFCE_DADOS inner join NFCE_TOTAIS on NFCE_DADOS.NFCE_DADOS_ID = NFCE_TOTAIS.NFCE_ID inner join NFCE_STATUS on NFCE_DADOS.NFCE_DADOS_ID = NFCE_STATUS.NFCE_ID where cast(NFCE_DADOS_DT_EMISSAO as DATE) between '" + df.format(data_inicial) + "' and '" + df.format(data_final) + "' and NFCE_STATUS_SITUACAO is not null", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
                 ResultSet rs = Pstmt.executeQuery()) {
                while (rs.next()) {

                    Integer nfce_id = rs.getInt("NFCE_DADOS_ID");

                    Double valor_pis = 0.0;

                    Double valor_cofins = 0.0;

                    // The per-document PIS and COFINS are recomputed from authorised items only,
                    // so a cancelled NFC-e sums to 0.00.
                    try (PreparedStatement Pstmt1 = conn.prepareStatement("select * from NFCE_PRODUTOS inner join NFCE_DADOS on NFCE_PRODUTOS.NFCE_ID = NFCE_DADOS.NFCE_DADOS_ID inner join NFCE_STATUS on NFCE_DADOS.NFCE_DADOS_ID = NFCE_STATUS.NFCE_ID where NFCE_DADOS.NFCE_DADOS_ID='" + nfce_id + "' and NFCE_STATUS_SITUACAO='Autorizada'", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
                         ResultSet rs1 = Pstmt1.executeQuery()) {

                        while (rs1.next()) {

                            // Each item value is rounded to two decimals before adding. Subtotal
                            // 20.00, discount 0.00 and PIS rate 1.65 give 0.33. The comma is
                            // replaced so parseDouble accepts what String.format returns under a
                            // comma-decimal locale.
                            valor_pis += Double.parseDouble(String.format("%.02f", (((rs1.getDouble("NFCE_PROD_SUB_TOTAL") - rs1.getDouble("NFCE_PROD_VAL_DESCONTO")) * rs1.getDouble("NFCE_PROD_ALIQUOTA_PIS")) / 100)).replace(",", "."));
                            valor_cofins += Double.parseDouble(String.format("%.02f", (((rs1.getDouble("NFCE_PROD_SUB_TOTAL") - rs1.getDouble("NFCE_PROD_VAL_DESCONTO")) * rs1.getDouble("NFCE_PROD_ALIQUOTA_COFINS")) / 100)).replace(",", "."));

                        }

                    }

                    // Unlike the NF-e mapping, Corrigida is not converted here, so a corrected
                    // NFC-e keeps its text and takes the short branch.
                    String status=rs.getString("NFCE_STATUS_SITUACAO").replace("Autorizada", "00").replace("Cancelada", "02").replace("Denegada", "04");

                    if(status.equals("00")){

                        // NFC-e lines use model 65, no participant, freight mode 9 and zero
                        // freight, insurance, other, ICMS-ST and IPI. PIS and COFINS come from the
                        // loop above, and the two final fields are 0,00.
                        bw.write("|C100|"+rs.getString("NFCE_DADOS_TP_OPERACAO")+"|0||65|"+status+"|"+rs.getString("NFCE_DADOS_SERIE")+"|"+rs.getString("NFCE_DADOS_NUMERO")+"|"+rs.getString("NFCE_DADOS_CHAVE")+"|"+dff.format(rs.getDate("NFCE_DADOS_DT_EMISSAO"))+"|"+(rs.getDate("NFCE_DADOS_DT_SAIDA") == null ? "" : dff.format(rs.getDate("NFCE_DADOS_DT_SAIDA")))+"|"+String.format("%.02f", rs.getDouble("NFCE_TOT_VALOR_NOTA"))+"|"+rs.getString("NFCE_DADOS_FORMA_PAG")+"|"+String.format("%.02f", rs.getDouble("NFCE_TOT_VALOR_DESCONTO"))+"|0,00|"+String.format("%.02f", rs.getDouble("NFCE_TOT_VALOR_PRODUTOS"))+"|"+"9|0,00|0,00|0,00|"+String.format("%.02f", rs.getDouble("NFCE_TOT_BC_ICMS"))+"|"+String.format("%.02f", rs.getDouble("NFCE_TOT_VALOR_ICMS"))+"|"+"0,00|0,00|0,00|"+String.format("%.02f", valor_pis)+"|"+String.format("%.02f", valor_cofins)+"|0,00|0,00|");

                        bw.newLine();

                    }
                    else{

                        bw.write("|C100|"+rs.getString("NFCE_DADOS_TP_OPERACAO")+"|0||65|"+status+"|"+rs.getString("NFCE_DADOS_SERIE")+"|"+rs.getString("NFCE_DADOS_NUMERO")+"|"+rs.getString("NFCE_DADOS_CHAVE")+"|||||||||||||||||||||");

                        bw.newLine();

                    }

                    COUNT_C100+=1;
                    COUNT_C990+=1;
                    COUNT_9999+=1;

                    // NFCE_ID resolves to a joined column that the joins make equal to
                    // NFCE_DADOS_ID. The C175 query itself keeps only authorised documents.
                    Registro_C175_NFCE(bw,rs.getInt("NFCE_ID"));

                }

            }

            //NFCE

            //COMPRAS

            try (PreparedStatement Pstmt = conn.prepareStatement("select * from COMPRAS inner join FORNECEDORES on COMPRAS.COMPRA_FORNECEDOR = FORNECEDORES.FORNECEDOR_ID inner join CIDADES on FORNECEDORES.FORNECEDOR_CIDADE = CIDADES.CIDADE_ID where cast(COMPRA_DT_SISTEMA as DATE) between '"+df.format(data_inicial)+"' and '"+df.format(data_final)+"' and char_length(COMPRA_CHAVE_ACESSO) = 44 and COMPRA_MODELO_DOC='55'", ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
                 ResultSet rs = Pstmt.executeQuery()) {

                while(rs.next()){

                    // PIS, COFINS and VALOR are rebuilt from the items of this purchase instead of
                    // being read from the purchase header.
                    Double PIS=0.0,COFINS=0.0,VALOR=0.0;

                    try (PreparedStatement Pstmt1 = conn.prepareStatement("select COMPRA_PROD_V_TOT,COMPRA_PROD_VAL_ICMSST,COMPRA_PROD_VAL_IPI,COMPRA_PROD_VAL_FRETE,COMPRA_PROD_VAL_DESCONTO,COMPRA_PROD_BC_PIS,COMPRA_PROD_ALIQ_PIS,COMPRA_PROD_BC_COFINS,COMPRA_PROD_ALIQ_COFINS from COMPRAS_PRODUTOS where COMPRA_ID='" + rs.getInt("COMPRA_ID") + "'");
                         ResultSet rss = Pstmt1.executeQuery()) {

                        while(rss.next()){

                            // PIS and COFINS are taken on the value of the current item only
                            Double valor_item = rss.getDouble("COMPRA_PROD_V_TOT")+rss.getDouble("COMPRA_PROD_VAL_ICMSST")+rss.getDouble("COMPRA_PROD_VAL_IPI")+rss.getDouble("COMPRA_PROD_VAL_FRETE")-rss.getDouble("COMPRA_PROD_VAL_DESCONTO");

                            // Example item: total 100.00 + ICMS-ST 5.00 + IPI 10.00 + freight 2.00
                            // − discount 3.00 gives 114.00. A PIS rate of 1.65 then adds 1.88
                            // after rounding.
                            VALOR +=valor_item;

                            PIS +=Double.parseDouble(String.format("%.02f", (valor_item * rss.getDouble("COMPRA_PROD_ALIQ_PIS")) / 100).replace(",","."));
                            COFINS +=Double.parseDouble(String.format("%.02f", (valor_item*rss.getDouble("COMPRA_PROD_ALIQ_COFINS"))/100).replace(",","."));

                        }

                    }

                    // Same F/J rule as the 0150 writer, so the code matches the supplier's
                    // participant line.
                    String documento="";

                    if(rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "").length()==11){
                        documento = "F"+rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "");
                    }else if(rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "").length()==14){
                        documento = "J"+rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "");
                    }

                    Double pis_st=0.00,cofins_st=0.00;

                    // As for NF-e, the recomputed PIS/COFINS are repeated in the last two fields
                    // only when the supplier's state differs from the company UF.
                    if (!UF.equals(rs.getString("CIDADE_UF"))) {

                        pis_st = PIS;
                        cofins_st = COFINS;
                    }

                    // Purchases are written as operation 0, issuer 1 and status 00, with the
                    // document date and the system entry date. The items field holds the
                    // recomputed VALOR rather than a stored products total.
                    bw.write("|C100|0|1|"+documento+"|55|00|"+rs.getString("COMPRA_SERIE_DOC")+"|"+rs.getString("COMPRA_NUMERO_DOC")+"|"+rs.getString("COMPRA_CHAVE_ACESSO")+"|"+dff.format(rs.getDate("COMPRA_DATA_DOC"))+"|"+dff.format(rs.getDate("COMPRA_DT_SISTEMA"))+"|"+String.format("%.02f", rs.getDouble("COMPRA_VALOR_NOTA"))+"|"+rs.getString("COMPRA_FORMA_PAG")+"|"+String.format("%.02f", rs.getDouble("COMPRA_VALOR_DESCONTO"))+"|0,00|"+String.format("%.02f", VALOR)+"|"+rs.getString("COMPRA_MOD_FRETE")+"|"+String.format("%.02f", rs.getDouble("COMPRA_VALOR_FRETE"))+"|"+String.format("%.02f", rs.getDouble("COMPRA_VALOR_SEGURO"))+"|"+String.format("%.02f", rs.getDouble("COMPRA_VALOR_OUTROS"))+"|"+String.format("%.02f", rs.getDouble("COMPRA_BC_ICMS"))+"|"+String.format("%.02f", rs.getDouble("COMPRA_VALOR_ICMS"))+"|"+String.format("%.02f", rs.getDouble("COMPRA_BC_ICMSST"))+"|"+String.format("%.02f", rs.getDouble("COMPRA_VALOR_ICMSST"))+"|"+String.format("%.02f", rs.getDouble("COMPRA_VALOR_IPI"))+"|"+String.format("%.02f", PIS)+"|"+String.format("%.02f", COFINS)+"|"+String.format("%.02f",pis_st)+"|"+String.format("%.02f", cofins_st) + "|");

                    bw.newLine();

                    COUNT_C100+=1;
                    COUNT_C990+=1;
                    COUNT_9999+=1;

                    // Items follow directly after their C100 so each C170 group sits under its
                    // document.
                    Registro_C170_COMPRAS(bw,rs.getInt("COMPRA_ID"));

                }
            }

            //COMPRAS

        }
        catch(IOException | NumberFormatException | SQLException e){

            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString());

        }

    }

    /**
     * Writes one C170 per item of a purchase, numbered from 1 within the document. Codes, CFOP,
     * CST and PIS/COFINS codes are ids stored on the item and translated through GetValor.
     */
    private static void Registro_C170_COMPRAS(BufferedWriter bw, Integer compra_id) {
        try {
            try (PreparedStatement Pstmt = conn.prepareStatement("select * from COMPRAS_PRODUTOS inner join COMPRAS on COMPRAS_PRODUTOS.COMPRA_ID = COMPRAS.COMPRA_ID inner join PRODUTOS on COMPRAS_PRODUTOS.COMPRA_ID_PRODUTO = PRODUTOS.PRODUTO_ID where COMPRAS.COMPRA_ID='" + compra_id + "'", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT)) {
                try (ResultSet rs = Pstmt.executeQuery()) {
                    // Numbering restarts for each document because num is local to this call.
                    Integer num = 1;
                    while (rs.next()) {
                        // fall back to the product id when the purchase item has no code
                        String codigo = Objects.toString(rs.getString("COMPRA_PROD_CODIGO"), "");
                        if (codigo.trim().isEmpty()) {
                            codigo = rs.getString("PRODUTO_ID");
                        }
                        // GetValor returns "" when the stored id is null or has no row, so cfop
                        // can be empty and the CFOP rule below is skipped.
                        String cfop = GetValor("PRODUTOS_CFOP", "PRODUTO_CFOP_VALOR", "PRODUTO_CFOP_ID", rs.getString("COMPRA_PROD_CFOP")).trim();
                        // Same item value formula as the C100 purchase loop, so the item values
                        // add up to the VALOR written in the parent C100.
                        Double valor = rs.getDouble("COMPRA_PROD_V_TOT") + rs.getDouble("COMPRA_PROD_VAL_ICMSST") + rs.getDouble("COMPRA_PROD_VAL_IPI") + rs.getDouble("COMPRA_PROD_VAL_FRETE") - rs.getDouble("COMPRA_PROD_VAL_DESCONTO");
                        String pis_mod = GetValor("PRODUTOS_MOD_PIS", "PRODUTO_MOD_PIS_VALOR", "PRODUTO_MOD_PIS_ID", rs.getString("COMPRA_PROD_MOD_PIS"));
                        Double pis_bc = rs.getDouble("COMPRA_PROD_BC_PIS");
                        Double pis_aliq = rs.getDouble("COMPRA_PROD_ALIQ_PIS");
                        // PIS and COFINS here are the stored base times the rate, while the C100
                        // totals use the item value times the rate. Base 100.00 at 1.65 gives
                        // 1.65.
                        Double pis_valor = pis_bc * pis_aliq / 100;
                        String cofins_mod = GetValor("PRODUTOS_MOD_COFINS", "PRODUTO_MOD_COFINS_VALOR", "PRODUTO_MOD_COFINS_ID", rs.getString("COMPRA_PROD_MOD_COFINS"));
                        Double cofins_bc = rs.getDouble("COMPRA_PROD_BC_COFINS");
                        Double cofins_aliq = rs.getDouble("COMPRA_PROD_ALIQ_COFINS");
                        Double cofins_valor = cofins_bc * cofins_aliq / 100;

                        // items with these CFOPs are always reported with PIS/COFINS code 99
                        if (cfop.length() == 4) {
                            if (cfop.equals("1403") || cfop.equals("2403") || cfop.equals("1551") || cfop.equals("2551") || cfop.equals("1910") || cfop.equals("2910")) {
                                pis_mod = "99";
                                cofins_mod = "99";
                            }
                        }

                        // PIS always follows the COFINS code
                        if (!pis_mod.equals(cofins_mod)) {
                            pis_mod = cofins_mod;
                        }

                        // The item value replaces the plain product total. ICMS, ICMS-ST and IPI
                        // come straight from the item, and the IPI period field is 0 with its code
                        // fields empty.
                        bw.write("|C170|" + (num++) + "|" + codigo + "|" + rs.getString("COMPRA_PROD_DESCR").trim() + "|" + String.format("%.02f", rs.getDouble("COMPRA_PROD_QNT")) + "|" + rs.getString("COMPRA_PROD_UND") + "|" + String.format("%.02f", valor) + "|" + String.format("%.02f", rs.getDouble("COMPRA_PROD_VAL_DESCONTO")) + "|0|" + GetValor("PRODUTOS_CST", "PRODUTO_CST_VALOR", "PRODUTO_CST_ID", rs.getString("COMPRA_PROD_CST")) + "|" + cfop + "||" + String.format("%.02f", rs.getDouble("COMPRA_PROD_BC_ICMS")) + "|" + String.format("%.02f", rs.getDouble("COMPRA_PROD_ALIQ_ICMS")) + "|" + String.format("%.02f", rs.getDouble("COMPRA_PROD_VAL_ICMS")) + "|" + String.format("%.02f", rs.getDouble("COMPRA_PROD_BC_ICMSST")) + "|" + String.format("%.02f", rs.getDouble("COMPRA_PROD_ALIQ_ICMSST")) + "|" + String.format("%.02f", rs.getDouble("COMPRA_PROD_VAL_ICMSST")) + "|0|||" + String.format("%.02f", rs.getDouble("COMPRA_PROD_BC_IPI")) + "|" + String.format("%.02f", rs.getDouble("COMPRA_PROD_ALIQ_IPI")) + "|" + String.format("%.02f", rs.getDouble("COMPRA_PROD_VAL_IPI")) + "|" + pis_mod + "|" + String.format("%.02f", pis_bc) + "|" + String.format("%.02f", pis_aliq) + "|||" + String.format("%.02f", pis_valor) + "|" + cofins_mod + "|" + String.format("%.02f", cofins_bc) + "|" + String.format("%.02f", cofins_aliq) + "|||" + String.format("%.02f", cofins_valor) + "|1|");
                        bw.newLine();

                        COUNT_C170++;
                        COUNT_C990++;
                        COUNT_9999++;
                    }
                }
            }
        } catch (IOException | NumberFormatException | SQLException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    /**
     * Writes C170 lines for one authorised NF-e. Each item with a positive COFINS rate also adds
     * its base and subtotal to the static PIS/COFINS fields that the M block reads.
     */
    private static void Registro_C170_NFE(BufferedWriter bw, Integer nfe_id) {
        try {
            try (PreparedStatement Pstmt = conn.prepareStatement("select * from NFE_PRODUTOS inner join NFE_DADOS on NFE_PRODUTOS.NFE_ID = NFE_DADOS.NFE_DADOS_ID inner join NFE_STATUS on NFE_DADOS.NFE_DADOS_ID = NFE_STATUS.NFE_ID where NFE_DADOS.NFE_DADOS_ID='" + nfe_id + "' "
                    + "and NFE_STATUS_SITUACAO='Autorizada'")) {
                try ( ResultSet rs = Pstmt.executeQuery()) {
                    Integer num = 1;
                    while (rs.next()) {

                        String pis_mod = rs.getString("NFE_PROD_MOD_PIS");
                        // The PIS and COFINS base is subtotal minus discount, e.g. 50.00 − 5.00 =
                        // 45.00. At rate 1.65 that gives 0.7425, which is printed as 0,74.
                        Double pis_bc = (rs.getDouble("NFE_PROD_SUB_TOTAL") - rs.getDouble("NFE_PROD_VAL_DESCONTO"));
                        Double pis_aliq = rs.getDouble("NFE_PROD_ALIQUOTA_PIS");
                        Double pis_valor = pis_bc * pis_aliq / 100;
                        String cofins_mod = rs.getString("NFE_PROD_MOD_COFINS");
                        Double cofins_bc = (rs.getDouble("NFE_PROD_SUB_TOTAL") - rs.getDouble("NFE_PROD_VAL_DESCONTO"));
                        Double cofins_aliq = rs.getDouble("NFE_PROD_ALIQUOTA_COFINS");
                        Double cofins_valor = cofins_bc * cofins_aliq / 100;

                        // PIS always follows the COFINS code
                        if (!pis_mod.equals(cofins_mod)) {
                            pis_mod = cofins_mod;
                        }

                        // switch between codes 01 and 50 according to the operation type of the NF-e
                        if (rs.getInt("NFE_DADOS_TP_OPERACAO") == 0) {
                            if (pis_mod.equals("01")) {
                                pis_mod = "50";
                                cofins_mod = "50";
                            }
                        } else {
                            if (pis_mod.equals("50")) {
                                pis_mod = "01";
                                cofins_mod = "01";
                            }
                        }

                        // only taxed items are totalled and written
                        if (cofins_aliq > 0) {
                            // Any code outside 04 to 09, including 01 and 50, goes to the _01
                            // fields. The base is added after rounding and the total is the
                            // unrounded subtotal rounded to two decimals.
                            switch (cofins_mod) {
                                case "04":
                                    BASE_CALCULO_COFINS_04 += Double.parseDouble(String.format("%.02f", cofins_bc).replace(",", "."));
                                    TOTAL_COFINS_04 += Double.parseDouble(String.format("%.02f", rs.getDouble("NFE_PROD_SUB_TOTAL")).replace(",", "."));
                                    break;
                                case "05":
                                    BASE_CALCULO_COFINS_05 += Double.parseDouble(String.format("%.02f", cofins_bc).replace(",", "."));
                                    TOTAL_COFINS_05 += Double.parseDouble(String.format("%.02f", rs.getDouble("NFE_PROD_SUB_TOTAL")).replace(",", "."));
                                    break;
                                case "06":
                                    BASE_CALCULO_COFINS_06 += Double.parseDouble(String.format("%.02f", cofins_bc).replace(",", "."));
                                    TOTAL_COFINS_06 += Double.parseDouble(String.format("%.02f", rs.getDouble("NFE_PROD_SUB_TOTAL")).replace(",", "."));
                                    break;
                                case "07":
                                    BASE_CALCULO_COFINS_07 += Double.parseDouble(String.format("%.02f", cofins_bc).replace(",", "."));
                                    TOTAL_COFINS_07 += Double.parseDouble(String.format("%.02f", rs.getDouble("NFE_PROD_SUB_TOTAL")).replace(",", "."));
                                    break;
                                case "08":
                                    BASE_CALCULO_COFINS_08 += Double.parseDouble(String.format("%.02f", cofins_bc).replace(",", "."));
                                    TOTAL_COFINS_08 += Double.parseDouble(String.format("%.02f", rs.getDouble("NFE_PROD_SUB_TOTAL")).replace(",", "."));
                                    break;
                                case "09":
                                    BASE_CALCULO_COFINS_09 += Double.parseDouble(String.format("%.02f", cofins_bc).replace(",", "."));
                                    TOTAL_COFINS_09 += Double.parseDouble(String.format("%.02f", rs.getDouble("NFE_PROD_SUB_TOTAL")).replace(",", "."));
                                    break;
                                default:
                                    BASE_CALCULO_COFINS_01 += Double.parseDouble(String.format("%.02f", cofins_bc).replace(",", "."));
                                    TOTAL_COFINS_01 += Double.parseDouble(String.format("%.02f", rs.getDouble("NFE_PROD_SUB_TOTAL")).replace(",", "."));
                                    break;
                            }

                            // pis_mod equals cofins_mod after the steps above, so the PIS item
                            // always lands in the same bucket as its COFINS item.
                            switch (pis_mod) {
                                case "04":
                                    BASE_CALCULO_PIS_04 += Double.parseDouble(String.format("%.02f", pis_bc).replace(",", "."));
                                    TOTAL_PIS_04 += Double.parseDouble(String.format("%.02f", rs.getDouble("NFE_PROD_SUB_TOTAL")).replace(",", "."));
                                    break;
                                case "05":
                                    BASE_CALCULO_PIS_05 += Double.parseDouble(String.format("%.02f", pis_bc).replace(",", "."));
                                    TOTAL_PIS_05 += Double.parseDouble(String.format("%.02f", rs.getDouble("NFE_PROD_SUB_TOTAL")).replace(",", "."));
                                    break;
                                case "06":
                                    BASE_CALCULO_PIS_06 += Double.parseDouble(String.format("%.02f", pis_bc).replace(",", "."));
                                    TOTAL_PIS_06 += Double.parseDouble(String.format("%.02f", rs.getDouble("NFE_PROD_SUB_TOTAL")).replace(",", "."));
                                    break;
                                case "07":
                                    BASE_CALCULO_PIS_07 += Double.parseDouble(String.format("%.02f", pis_bc).replace(",", "."));
                                    TOTAL_PIS_07 += Double.parseDouble(String.format("%.02f", rs.getDouble("NFE_PROD_SUB_TOTAL")).replace(",", "."));
                                    break;
                                case "08":
                                    BASE_CALCULO_PIS_08 += Double.parseDouble(String.format("%.02f", pis_bc).replace(",", "."));
                                    TOTAL_PIS_08 += Double.parseDouble(String.format("%.02f", rs.getDouble("NFE_PROD_SUB_TOTAL")).replace(",", "."));
                                    break;
                                case "09":
                                    BASE_CALCULO_PIS_09 += Double.parseDouble(String.format("%.02f", pis_bc).replace(",", "."));
                                    TOTAL_PIS_09 += Double.parseDouble(String.format("%.02f", rs.getDouble("NFE_PROD_SUB_TOTAL")).replace(",", "."));
                                    break;
                                default:
                                    BASE_CALCULO_PIS_01 += Double.parseDouble(String.format("%.02f", pis_bc).replace(",", "."));
                                    TOTAL_PIS_01 += Double.parseDouble(String.format("%.02f", rs.getDouble("NFE_PROD_SUB_TOTAL")).replace(",", "."));
                                    break;
                            }

                            // num rises only for written items, so skipped zero-rate items leave
                            // no gap in the numbering. The subtotal is also written as the IPI
                            // base, with IPI rate and value 0,00.
                            bw.write("|C170|" + (num++) + "|" + rs.getString("NFE_PROD_ID") + "|" + rs.getString("NFE_PROD_DESCRICAO").trim() + "|" + String.format("%.02f", rs.getDouble("NFE_PROD_QUANTIDADE")) + "|" + rs.getString("NFE_PROD_UND") + "|" + String.format("%.02f", rs.getDouble("NFE_PROD_SUB_TOTAL")) + "|" + String.format("%.02f", rs.getDouble("NFE_PROD_VAL_DESCONTO")) + "|0|" + rs.getString("NFE_PROD_CST") + "|" + rs.getString("NFE_PROD_CFOP") + "||" + String.format("%.02f", rs.getDouble("NFE_PROD_BC_ICMS")) + "|" + String.format("%.02f", rs.getDouble("NFE_PROD_ALIQUOTA_ICMS")) + "|" + String.format("%.02f", rs.getDouble("NFE_PROD_VAL_ICMS")) + "|" + String.format("%.02f", rs.getDouble("NFE_PROD_BC_ICMS_ST")) + "|" + String.format("%.02f", rs.getDouble("NFE_PROD_ALIQUOTA_ICMS_ST")) + "|" + String.format("%.02f", rs.getDouble("NFE_PROD_VAL_ICMS_ST")) + "|0|||" + String.format("%.02f", rs.getDouble("NFE_PROD_SUB_TOTAL")) + "|0,00|0,00|" + pis_mod + "|" + String.format("%.02f", pis_bc) + "|" + String.format("%.02f", pis_aliq) + "|||" + String.format("%.02f", pis_valor) + "|" + cofins_mod + "|" + String.format("%.02f", cofins_bc) + "|" + String.format("%.02f", cofins_aliq) + "|||" + String.format("%.02f", cofins_valor) + "|1|");
                            bw.newLine();

                            COUNT_C170++;
                            COUNT_C990++;
                            COUNT_9999++;
                        }
                    }
                }
            }

        } catch (IOException | NumberFormatException | SQLException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    // Writes the PIS/COFINS records of the EFD Contribuicoes file: C175 records
    // for NFC-e products and C500, C501 and C505 records for energy invoices.
    private static void Registro_C175_NFCE(BufferedWriter bw, Integer nfce_id) {
        // The eleven lists run in parallel: index i in each one describes the same C175 group. A
        // new group appends to all of them, and a match updates them at the same index.
        try {
            List<String> CST_PIS = new ArrayList<>();
            List<Double> BC_PIS = new ArrayList<>();
            List<Double> ALIQUOTA_PIS = new ArrayList<>();
            List<Double> VALOR_PIS = new ArrayList<>();
            List<String> CST_COFINS = new ArrayList<>();
            List<Double> BC_COFINS = new ArrayList<>();
            List<Double> ALIQUOTA_COFINS = new ArrayList<>();
            List<Double> VALOR_COFINS = new ArrayList<>();
            List<String> CFOP = new ArrayList<>();
            List<Double> TOTAL = new ArrayList<>();
            List<Double> DESCONTO = new ArrayList<>();
            try (PreparedStatement Pstmt = conn.prepareStatement("select * from NFCE_PRODUTOS inner join NFCE_DADOS on NFCE_PRODUTOS.NFCE_ID = NFCE_DADOS.NFCE_DADOS_ID inner join NFCE_STATUS on NFCE_DADOS.NFCE_DADOS_ID = NFCE_STATUS.NFCE_ID where NFCE_DADOS.NFCE_DADOS_ID='" + nfce_id + "' and NFCE_STATUS_SITUACAO='Autorizada'")) {
                try (ResultSet rs = Pstmt.executeQuery()) {
                    while (rs.next()) {
                        String mod_pis = rs.getString("NFCE_PROD_MOD_PIS");
                        String mod_cofins = rs.getString("NFCE_PROD_MOD_COFINS");
                        // Non-digits are removed first. A CFOP shorter than four digits is
                        // replaced with 5405 when the item's ICMS CST is "060" and with 5102
                        // otherwise.
                        String cfop = rs.getString("NFCE_PROD_CFOP").replaceAll("[^0-9]", "");
                        if (cfop.length()<4) {
                            if (rs.getString("NFCE_PROD_CST").equals("060"))
                                cfop = "5405";
                            else
                                cfop = "5102";
                        }
                        // As in the C170 writers, the PIS code is forced to the COFINS code, which
                        // also makes the two code tests in the grouping agree.
                        if (!mod_pis.equals(mod_cofins)) {
                            mod_pis = mod_cofins;
                        }
                        // Products are grouped by CFOP, CST and rates into one C175 line each
                        Integer index = -1;
                        for(int i = 0; i < CFOP.size(); i++){
                            // Items group only when CFOP, both codes and both rates match. The
                            // rates are compared with Double.equals, so 1.65 and 1.650000001 form
                            // separate groups.
                            if( (CFOP.get(i).equals(cfop)) && (CST_PIS.get(i).equals(mod_pis)) && (ALIQUOTA_PIS.get(i).equals(rs.getDouble("NFCE_PROD_ALIQUOTA_PIS"))) && (CST_COFINS.get(i).equals(mod_cofins)) && (ALIQUOTA_COFINS.get(i).equals(rs.getDouble("NFCE_PROD_ALIQUOTA_COFINS"))) ){
                                index = i;
                                break;
                            }
                        }
                        if( index >= 0 ){
                            // On a match the group's rates equal this item's rates, so using the
                            // stored rate gives the same result. Each item's PIS/COFINS is rounded
                            // before being added, as in the C100 NFC-e loop.
                            TOTAL.set(index, TOTAL.get(index) + (rs.getDouble("NFCE_PROD_SUB_TOTAL")) );
                            DESCONTO.set(index, DESCONTO.get(index) + rs.getDouble("NFCE_PROD_VAL_DESCONTO") );
                            BC_PIS.set(index, BC_PIS.get(index) + ( rs.getDouble("NFCE_PROD_SUB_TOTAL") - rs.getDouble("NFCE_PROD_VAL_DESCONTO")) );
                            BC_COFINS.set(index, BC_COFINS.get(index) + ( rs.getDouble("NFCE_PROD_SUB_TOTAL") - rs.getDouble("NFCE_PROD_VAL_DESCONTO")) );
                            VALOR_PIS.set(index,VALOR_PIS.get(index)+Double.parseDouble(String.format("%.02f", ( rs.getDouble("NFCE_PROD_SUB_TOTAL") - rs.getDouble("NFCE_PROD_VAL_DESCONTO") )*(ALIQUOTA_PIS.get(index))/100).replace(",", ".")));
                            VALOR_COFINS.set(index,VALOR_COFINS.get(index)+Double.parseDouble(String.format("%.02f", ( rs.getDouble("NFCE_PROD_SUB_TOTAL") - rs.getDouble("NFCE_PROD_VAL_DESCONTO") )*(ALIQUOTA_COFINS.get(index))/100).replace(",", ".")));
                        } else {
                            // A new group starts with this item's values, rounded the same way as
                            // on a match.
                            CST_PIS.add(mod_pis);
                            BC_PIS.add(rs.getDouble("NFCE_PROD_SUB_TOTAL") - rs.getDouble("NFCE_PROD_VAL_DESCONTO"));
                            ALIQUOTA_PIS.add(rs.getDouble("NFCE_PROD_ALIQUOTA_PIS"));
                            VALOR_PIS.add(Double.parseDouble(String.format("%.02f", ( rs.getDouble("NFCE_PROD_SUB_TOTAL")-rs.getDouble("NFCE_PROD_VAL_DESCONTO") )*rs.getDouble("NFCE_PROD_ALIQUOTA_PIS")/100).replace(",", ".")));
                            CST_COFINS.add(mod_cofins);
                            BC_COFINS.add(rs.getDouble("NFCE_PROD_SUB_TOTAL") - rs.getDouble("NFCE_PROD_VAL_DESCONTO"));
                            ALIQUOTA_COFINS.add(rs.getDouble("NFCE_PROD_ALIQUOTA_COFINS"));
                            VALOR_COFINS.add(Double.parseDouble(String.format("%.02f", ( rs.getDouble("NFCE_PROD_SUB_TOTAL")-rs.getDouble("NFCE_PROD_VAL_DESCONTO") )*rs.getDouble("NFCE_PROD_ALIQUOTA_COFINS")/100).replace(",", ".")));
                            CFOP.add(cfop);
                            TOTAL.add(rs.getDouble("NFCE_PROD_SUB_TOTAL"));
                            DESCONTO.add(rs.getDouble("NFCE_PROD_VAL_DESCONTO"));
                        }
                    }
                    // Example: two items with CFOP 5102, code 01 and rates 1.65/7.60, subtotals
                    // 20.00 and 40.00, no discount, give one C175 line with total 60,00, PIS 0,99
                    // and COFINS 4,56. Unlike C170_NFE, zero-rate groups are also added to the
                    // totals and written.
                    for(int i = 0; i < CFOP.size(); i++) {
                        switch (CST_COFINS.get(i)) {
                            case "04":
                                BASE_CALCULO_COFINS_04 = BASE_CALCULO_COFINS_04 + Double.parseDouble(String.format("%.02f", BC_COFINS.get(i)).replace(",", "."));
                                TOTAL_COFINS_04 = TOTAL_COFINS_04 + Double.parseDouble(String.format("%.02f", TOTAL.get(i)).replace(",", "."));
                                break;
                            case "05":
                                BASE_CALCULO_COFINS_05 = BASE_CALCULO_COFINS_05 + Double.parseDouble(String.format("%.02f", BC_COFINS.get(i)).replace(",", "."));
                                TOTAL_COFINS_05 = TOTAL_COFINS_05 + Double.parseDouble(String.format("%.02f", TOTAL.get(i)).replace(",", "."));
                                break;
                            case "06":
                                BASE_CALCULO_COFINS_06 = BASE_CALCULO_COFINS_06 + Double.parseDouble(String.format("%.02f", BC_COFINS.get(i)).replace(",", "."));
                                TOTAL_COFINS_06 = TOTAL_COFINS_06 + Double.parseDouble(String.format("%.02f", TOTAL.get(i)).replace(",", "."));
                                break;
                            case "07":
                                BASE_CALCULO_COFINS_07 = BASE_CALCULO_COFINS_07 + Double.parseDouble(String.format("%.02f", BC_COFINS.get(i)).replace(",", "."));
                                TOTAL_COFINS_07 = TOTAL_COFINS_07 + Double.parseDouble(String.format("%.02f", TOTAL.get(i)).replace(",", "."));
                                break;
                            case "08":
                                BASE_CALCULO_COFINS_08 = BASE_CALCULO_COFINS_08 + Double.parseDouble(String.format("%.02f", BC_COFINS.get(i)).replace(",", "."));
                                TOTAL_COFINS_08 = TOTAL_COFINS_08 + Double.parseDouble(String.format("%.02f", TOTAL.get(i)).replace(",", "."));
                                break;
                            case "09":
                                BASE_CALCULO_COFINS_09 = BASE_CALCULO_COFINS_09 + Double.parseDouble(String.format("%.02f", BC_COFINS.get(i)).replace(",", "."));
                                TOTAL_COFINS_09 = TOTAL_COFINS_09 + Double.parseDouble(String.format("%.02f", TOTAL.get(i)).replace(",", "."));
                                break;
                            default:
                                BASE_CALCULO_COFINS_01 = BASE_CALCULO_COFINS_01 + Double.parseDouble(String.format("%.02f", BC_COFINS.get(i)).replace(",", "."));
                                TOTAL_COFINS_01 = TOTAL_COFINS_01 + Double.parseDouble(String.format("%.02f", TOTAL.get(i)).replace(",", "."));
                                break;
                        }
                        switch (CST_PIS.get(i)) {
                            case "04":
                                BASE_CALCULO_PIS_04 = BASE_CALCULO_PIS_04 + Double.parseDouble(String.format("%.02f", BC_PIS.get(i)).replace(",", "."));
                                TOTAL_PIS_04= TOTAL_PIS_04 + Double.parseDouble(String.format("%.02f", TOTAL.get(i)).replace(",", "."));
                                break;
                            case "05":
                                BASE_CALCULO_PIS_05 = BASE_CALCULO_PIS_05 + Double.parseDouble(String.format("%.02f", BC_PIS.get(i)).replace(",", "."));
                                TOTAL_PIS_05= TOTAL_PIS_05 + Double.parseDouble(String.format("%.02f", TOTAL.get(i)).replace(",", "."));
                                break;
                            case "06":
                                BASE_CALCULO_PIS_06 = BASE_CALCULO_PIS_06 + Double.parseDouble(String.format("%.02f", BC_PIS.get(i)).replace(",", "."));
                                TOTAL_PIS_06= TOTAL_PIS_06 + Double.parseDouble(String.format("%.02f", TOTAL.get(i)).replace(",", "."));
                                break;
                            case "07":
                                BASE_CALCULO_PIS_07 = BASE_CALCULO_PIS_07 + Double.parseDouble(String.format("%.02f", BC_PIS.get(i)).replace(",", "."));
                                TOTAL_PIS_07= TOTAL_PIS_07 + Double.parseDouble(String.format("%.02f", TOTAL.get(i)).replace(",", "."));
                                break;
                            case "08":
                                BASE_CALCULO_PIS_08 = BASE_CALCULO_PIS_08 + Double.parseDouble(String.format("%.02f", BC_PIS.get(i)).replace(",", "."));
                                TOTAL_PIS_08= TOTAL_PIS_08 + Double.parseDouble(String.format("%.02f", TOTAL.get(i)).replace(",", "."));
                                break;
                            case "09":
                                BASE_CALCULO_PIS_09 = BASE_CALCULO_PIS_09 + Double.parseDouble(String.format("%.02f", BC_PIS.get(i)).replace(",", "."));
                                TOTAL_PIS_09= TOTAL_PIS_09 + Double.parseDouble(String.format("%.02f", TOTAL.get(i)).replace(",", "."));
                                break;
                            default:
                                BASE_CALCULO_PIS_01 = BASE_CALCULO_PIS_01 + Double.parseDouble(String.format("%.02f", BC_PIS.get(i)).replace(",", "."));
                                TOTAL_PIS_01 = TOTAL_PIS_01 + Double.parseDouble(String.format("%.02f", TOTAL.get(i)).replace(",", "."));
                                break;
                        }                        
                        // One line per group in first-seen order. The two empty fields after each
                        // rate are left blank, and the line ends with a 1 and an empty field.
                        bw.write("|C175|"+CFOP.get(i)+"|"+String.format("%.02f", TOTAL.get(i))+"|"+String.format("%.02f", DESCONTO.get(i))+"|"+CST_PIS.get(i)+"|"+String.format("%.02f", BC_PIS.get(i))+"|"+String.format("%.02f", ALIQUOTA_PIS.get(i))+"|||"+String.format("%.02f", VALOR_PIS.get(i))+"|"+CST_COFINS.get(i)+"|"+String.format("%.02f", BC_COFINS.get(i))+"|"+String.format("%.02f", ALIQUOTA_COFINS.get(i))+"|||"+String.format("%.02f", VALOR_COFINS.get(i))+"|1||");
                        bw.newLine();
                        COUNT_C175++;
                        COUNT_C990++;
                        COUNT_9999++;
                    }
                }
            }
        } catch (IOException | NumberFormatException | SQLException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }
    
    /**
     * Writes one C500, one C501 and one C505 per energy bill in the period. All three raise
     * COUNT_C500 and COUNT_C990, which is why the 9900 writer divides COUNT_C500 by three.
     */
    private static void Registro_C500_C501_C505(BufferedWriter bw, Date data_inicial, Date data_final) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
            SimpleDateFormat dff = new SimpleDateFormat("ddMMyyyy");
            try (PreparedStatement Pstmt = conn.prepareStatement("select * from SPED_BRIRETIX inner join FORNECEDORES on SPED_BRIRETIX.ENERIA_ELET_FORNECEDOR = FORNECEDORES.FORNECEDOR_ID where ENERIA_ELET_DATA_ENTRADA between '"+df.format(data_inicial)+"' and '"+df.format(data_final)+"'")) {
                try (ResultSet rs = Pstmt.executeQuery()) {
                    while (rs.next()) {
                        String documento = "";

                        // Same F/J rule as the 0150 writer, which also listed these energy
                        // suppliers as participants.
                        if(rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "").length() == 11){
                            documento = "F" + rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "");
                        } else if(rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "").length() == 14){
                            documento = "J" + rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "");
                        }
                        // Model "06" and status "00" are fixed literals; the dates, totals and
                        // ICMS come from the energy row, and one field between ICMS and PIS is
                        // empty.
                        bw.write("|C500|"+documento+"|06|00|"+rs.getString("ENERIA_ELET_SERIE")+"|"+rs.getString("ENERIA_ELET_SUBSERIE")+"|"+rs.getString("ENERIA_ELET_NUMERO_DOC")+"|"+dff.format(rs.getDate("ENERIA_ELET_DATA_EMISSAO"))+"|"+dff.format(rs.getDate("ENERIA_ELET_DATA_ENTRADA"))+"|"+String.format("%.02f", rs.getDouble("ENERIA_ELET_VALOR_TOTAL"))+"|"+String.format("%.02f", rs.getDouble("ENERIA_ELET_VALOR_ICMS"))+"||"+String.format("%.02f", rs.getDouble("ENERIA_ELET_VALOR_PIS"))+"|"+String.format("%.02f", rs.getDouble("ENERIA_ELET_VALOR_COFINS"))+"|");
                        bw.newLine();
                        COUNT_C500++;
                        COUNT_C990++;
                        COUNT_9999++;
                        // PIS detail for the bill: CST, full bill value, base code, base, rate
                        // with four decimals and value. COFINS in C505 follows the same layout.
                        bw.write("|C501|"+rs.getString("ENERIA_ELET_MOD_PIS")+"|"+String.format("%.02f", rs.getDouble("ENERIA_ELET_VALOR_TOTAL"))+"|"+rs.getString("ENERIA_ELET_COD_BC_PIS")+"|"+String.format("%.02f", rs.getDouble("ENERIA_ELET_BC_PIS"))+"|"+String.format("%.04f", rs.getDouble("ENERIA_ELET_ALIQ_PIS"))+"|"+String.format("%.02f", rs.getDouble("ENERIA_ELET_VALOR_PIS"))+"|1|");
                        bw.newLine();
                        COUNT_C500++;
                        COUNT_C990++;
                        COUNT_9999++;
                        bw.write("|C505|"+rs.getString("ENERIA_ELET_MOD_COFINS")+"|"+String.format("%.02f", rs.getDouble("ENERIA_ELET_VALOR_TOTAL"))+"|"+rs.getString("ENERIA_ELET_COD_BC_COFINS")+"|"+String.format("%.02f", rs.getDouble("ENERIA_ELET_BC_COFINS"))+"|"+String.format("%.04f", rs.getDouble("ENERIA_ELET_ALIQ_COFINS"))+"|"+String.format("%.02f", rs.getDouble("ENERIA_ELET_VALOR_COFINS"))+"|1|");
                        bw.newLine();
                        COUNT_C500++;
                        COUNT_C990++;
                        COUNT_9999++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    /**
     * Prints the block C count. C001, C010, 2 C100, 3 C170, 1 C175 and one energy bill give 1 + 1
     * + 1 + 2 + 3 + 1 + 3 = 12, the 12 lines including this C990.
     */
    private static void Registro_C990(BufferedWriter bw) {
        try {
            bw.write("|C990|" + COUNT_C990 + "|");
            bw.newLine();
            COUNT_9999++;
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(null, ex.toString());
        }
    }

    /**
     * Block D is always written empty: two lines, with the count 2 fixed in the text.
     */
    private static void Registro_D001_D990(BufferedWriter bw) {
        try {
            bw.write("|D001|1|");
            bw.newLine();
            COUNT_9999++;

            bw.write("|D990|2|");
            bw.newLine();
            COUNT_9999++;
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(null, ex.toString());
        }
    }

    /**
     * Block F is always written empty, like blocks A and D.
     */
    private static void Registro_F001_F990(BufferedWriter bw) {
        try {
            bw.write("|F001|1|");//Como sem movimentação, a informação contida no campo IND_MOV deve ser “1”
            bw.newLine();
            COUNT_9999++;

            bw.write("|F990|2|");
            bw.newLine();
            COUNT_9999++;
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(null, ex.toString());
        }
    }

    /**
     * Block M opens with indicator 0, taking COUNT_M990 from 1 to 2.
     */
    private static void Registro_M001(BufferedWriter bw) {
        try {
            bw.write("|M001|0|");
            bw.newLine();
            COUNT_M990++;
            COUNT_9999++;
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, ex.toString());
        }
    }

    /**
     * Builds the PIS credit bases in up to four groups (resale purchases, fixed-asset purchases,
     * energy, returns). It then compares the credit with the debit on BASE_CALCULO_PIS_01 and
     * writes M100, the M105 groups, M200 and M210. The outcome is stored in SALDO_DESCONTAR_PIS.
     */
    private static void Registro_M100_M105_M200_M210(BufferedWriter bw,
            Date data_inicial, Date data_final) {
        try {
            // One statement variable is reused for four queries. Each finally block closes the
            // statement before the next one is prepared.
            PreparedStatement Pstmt = null;
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
            List<String> COD_BC_PIS = new ArrayList<>();
            List<String> DESCRICAO = new ArrayList<>();
            List<String> MOD_PIS = new ArrayList<>();
            List<Double> BC_PIS = new ArrayList<>();
            // TOTAL_BC_PIS adds every counted base rounded to two decimals. ALIQUOTA_PIS ends as
            // the rate of the last counted row across all four queries and is used for both the
            // credit and the debit.
            Double TOTAL_BC_PIS = 0.0, ALIQUOTA_PIS = 0.0;

            //COMPRAS COM PRODUTOS PARA REVENDA
            Pstmt = conn.prepareStatement("select * from COMPRAS_PRODUTOS inner join PRODUTOS on COMPRAS_PRODUTOS.COMPRA_ID_PRODUTO = PRODUTOS.PRODUTO_ID "
                    + "inner join COMPRAS on COMPRAS_PRODUTOS.COMPRA_ID = COMPRAS.COMPRA_ID where cast(COMPRAS.COMPRA_DT_SISTEMA as DATE) between '" + df.format(data_inicial)
                    + "' and '" + df.format(data_final) + "' and char_length(COMPRA_CHAVE_ACESSO) = 44 and COMPRA_MODELO_DOC='55' and PRODUTO_ATIVO_IMOBILIZADO='N'",
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY,
                    ResultSet.HOLD_CURSORS_OVER_COMMIT);
            try (ResultSet rs1 = Pstmt.executeQuery()) {
                Double base = 0.0;
                String modalidade = "";
                while (rs1.next()) {

                    String mod_pis = GetValor("PRODUTOS_MOD_PIS", "PRODUTO_MOD_PIS_VALOR", "PRODUTO_MOD_PIS_ID", rs1.getString("COMPRA_PROD_MOD_PIS"));
                    String cfop = GetValor("PRODUTOS_CFOP", "PRODUTO_CFOP_VALOR", "PRODUTO_CFOP_ID", rs1.getString("COMPRA_PROD_CFOP")).trim();
                    // modalidade changes only for a four-character CFOP. Otherwise it keeps the
                    // previous row's value, starting from "".
                    if (cfop.length() == 4) {
                        if (cfop.equals("1403") || cfop.equals("2403")) {

                            modalidade = "99";
                        } else if (cfop.equals("1551") || cfop.equals("2551")) {
                            modalidade = "99";
                        } else if (cfop.equals("1910") || cfop.equals("2910")) {
                            modalidade = "99";
                        } else {
                            modalidade = mod_pis;
                        }
                    }

                    // A row is counted only when its looked-up PIS code is not empty and the
                    // chosen code is not 99. Rows that GetValor maps to null are skipped.
                    if (mod_pis != null && !mod_pis.trim().isEmpty() && !modalidade.equals("99")) {
                        base = base + rs1.getDouble("COMPRA_PROD_BC_PIS");
                        TOTAL_BC_PIS = TOTAL_BC_PIS + Double.parseDouble(String.format("%.02f", rs1.getDouble("COMPRA_PROD_BC_PIS")).replace(",", "."));
                        ALIQUOTA_PIS = rs1.getDouble("COMPRA_PROD_ALIQ_PIS");
                    }
                }
                // The group is added only when its base is positive, and it carries the modalidade
                // of the last row read.
                if (base > 0) {
                    DESCRICAO.add("Aquisicao de bens para revenda");
                    COD_BC_PIS.add("01");
                    MOD_PIS.add(modalidade);
                    BC_PIS.add(base);
                }
            } finally {
                if (Pstmt != null) {
                    Pstmt.close();
                }
            }
            //COMPRAS COM Ativo Imobilizado
            Pstmt = conn.prepareStatement("select * from COMPRAS_PRODUTOS inner join PRODUTOS on COMPRAS_PRODUTOS.COMPRA_ID_PRODUTO = PRODUTOS.PRODUTO_ID "
                    + "inner join COMPRAS on COMPRAS_PRODUTOS.COMPRA_ID = COMPRAS.COMPRA_ID where cast(COMPRAS.COMPRA_DT_SISTEMA as DATE) between '" + df.format(data_inicial)
                    + "' and '" + df.format(data_final) + "' and char_length(COMPRA_CHAVE_ACESSO) = 44 and COMPRA_MODELO_DOC='55' and (COMPRA_PROD_CFOP='176' or COMPRA_PROD_CFOP='64'"
                    + " or COMPRA_PROD_CFOP='68' or COMPRA_PROD_CFOP='180')", ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY,
                    ResultSet.HOLD_CURSORS_OVER_COMMIT);
            try (ResultSet rs1 = Pstmt.executeQuery()) {
                Double base = 0.0;
                String modalidade = "";
                while (rs1.next()) {
                    String mod_pis = GetValor("PRODUTOS_MOD_PIS", "PRODUTO_MOD_PIS_VALOR", "PRODUTO_MOD_PIS_ID", rs1.getString("COMPRA_PROD_MOD_PIS"));
                    String cfop = GetValor("PRODUTOS_CFOP", "PRODUTO_CFOP_VALOR", "PRODUTO_CFOP_ID", rs1.getString("COMPRA_PROD_CFOP")).trim();
                    if (cfop.length() == 4) {
                        if (cfop.equals("1403") || cfop.equals("2403")) {
                            modalidade = "99";
                        } else if (cfop.equals("1551") || cfop.equals("2551")) {
                            modalidade = "99";
                        } else if (cfop.equals("1910") || cfop.equals("2910")) {
                            modalidade = "99";
                        } else {
                            modalidade = mod_pis;
                        }
                    }
                    if (mod_pis != null && !mod_pis.trim().isEmpty() && !modalidade.equals("99")) {
                        base = base + rs1.getDouble("COMPRA_PROD_BC_PIS");
                        TOTAL_BC_PIS = TOTAL_BC_PIS + Double.parseDouble(String.format("%.02f", rs1.getDouble("COMPRA_PROD_BC_PIS")).replace(",", "."));
                        ALIQUOTA_PIS = rs1.getDouble("COMPRA_PROD_ALIQ_PIS");
                    }
                }
                if (base > 0) {
                    DESCRICAO.add("Ativo Imobilizado");
                    COD_BC_PIS.add("02");
                    MOD_PIS.add(modalidade);
                    BC_PIS.add(base);
                }
            } finally {
                if (Pstmt != null) {
                    Pstmt.close();
                }
            }

            //Energia Eletrica
            Pstmt = conn.prepareStatement("select * from SPED_BRIRETIX inner join "
                    + "FORNECEDORES on SPED_BRIRETIX.ENERIA_ELET_FORNECEDOR = FORNECEDORES.FORNECEDOR_ID where ENERIA_ELET_DATA_ENTRADA between '" + df.format(data_inicial) + "' and '" + df.format(data_final) + "'");

            try (ResultSet rs1 = Pstmt.executeQuery()) {
                // All energy rows go into one M105 line, with the first row's CST, even when the
                // base is zero.
                if (rs1.next()) {

                    String mod_pis = rs1.getString("ENERIA_ELET_MOD_PIS");
                    DESCRICAO.add("Energia eletrica e termica, inclusive sob a forma de vapor");
                    COD_BC_PIS.add("04");
                    MOD_PIS.add(mod_pis);
                    Double base = 0.0;
                    do {
                        base = base + rs1.getDouble("ENERIA_ELET_BC_PIS");
                        TOTAL_BC_PIS = TOTAL_BC_PIS + Double.parseDouble(String.format("%.02f", rs1.getDouble("ENERIA_ELET_BC_PIS")).replace(",", "."));
                        ALIQUOTA_PIS = rs1.getDouble("ENERIA_ELET_ALIQ_PIS");
                    } while (rs1.next());
                    BC_PIS.add(base);
                }

            } finally {
                if (Pstmt != null) {
                    Pstmt.close();
                }
            }
            //PRODUTOS DEVOLVIDOS
            Pstmt = conn.prepareStatement("select * from NFE_PRODUTOS inner join NFE_DADOS on NFE_PRODUTOS.NFE_ID = NFE_DADOS.NFE_DADOS_ID "
                    + "inner join NFE_STATUS on NFE_DADOS.NFE_DADOS_ID = NFE_STATUS.NFE_ID where cast(NFE_DADOS.NFE_DADOS_DT_EMISSAO as DATE)"
                    + " between '" + df.format(data_inicial) + "' and '" + df.format(data_final)
                    + "' and (NFE_PROD_CFOP='1202' or NFE_PROD_CFOP='1203' or NFE_PROD_CFOP='2202' or NFE_PROD_CFOP='2203')");
            try (ResultSet rs1 = Pstmt.executeQuery()) {
                Double base = 0.0;
                String modalidade = "";
                while (rs1.next()) {
                    String mod_pis = rs1.getString("NFE_PROD_MOD_PIS");
                    modalidade = mod_pis;
                    base = base + (rs1.getDouble("NFE_PROD_SUB_TOTAL") - rs1.getDouble("NFE_PROD_VAL_DESCONTO"));
                    TOTAL_BC_PIS = TOTAL_BC_PIS + Double.parseDouble(String.format("%.02f", rs1.getDouble("NFE_PROD_SUB_TOTAL") - rs1.getDouble("NFE_PROD_VAL_DESCONTO")).replace(",", "."));
                    ALIQUOTA_PIS = rs1.getDouble("NFE_PROD_ALIQUOTA_PIS");
                }
                if (base > 0) {
                    DESCRICAO.add("Devolucao");
                    COD_BC_PIS.add("12");
                    MOD_PIS.add(modalidade);
                    BC_PIS.add(base);
                }
            } finally {
                if (Pstmt != null) {
                    Pstmt.close();
                }
            }
            //calculando o valor do credito na alítota básica
            Double VALOR_PIS_M200 = Double.parseDouble(String.format("%.02f", TOTAL_BC_PIS * ALIQUOTA_PIS / 100).replace(",", "."));
            Double VALOR_PIS_M210 = Double.parseDouble(String.format("%.02f", BASE_CALCULO_PIS_01 * ALIQUOTA_PIS / 100).replace(",", "."));

            // When the debit exceeds the credit, the whole credit is used: indicator 0, amount
            // used equals the credit, balance 0,00. Otherwise, with credit 40.00 and debit 33.00,
            // the line shows indicator 1, 33,00 used and 7,00 left.
            if (VALOR_PIS_M210 > VALOR_PIS_M200) {
                bw.write("|M100|101|0|" + String.format("%.02f", TOTAL_BC_PIS) + "|" + String.format("%.04f", ALIQUOTA_PIS) + "|" + "||" + String.format("%.02f", VALOR_PIS_M200)
                        + "|0,00|" + "0,00|" + "0,00|" + String.format("%.02f", VALOR_PIS_M200) + "|" + 0 + "|" + String.format("%.02f", VALOR_PIS_M200) + "|0,00|");
            } else {
                bw.write("|M100|101|0|" + String.format("%.02f", TOTAL_BC_PIS) + "|" + String.format("%.04f", ALIQUOTA_PIS) + "|" + "||"
                        + String.format("%.02f", VALOR_PIS_M200) + "|0,00|" + "0,00|" + "0,00|" + String.format("%.02f", VALOR_PIS_M200) + "|" + 1 + "|"
                        + String.format("%.02f", VALOR_PIS_M210) + "|" + String.format("%.02f", VALOR_PIS_M200 - VALOR_PIS_M210) + "|");
            }
            bw.newLine();
            COUNT_M990++;
            COUNT_9999++;
            int cont = 0;
            // One M105 per group, with the group base repeated in the three base fields and 0,00
            // in the non-cumulative field.
            while (cont < MOD_PIS.size()) {
                bw.write("|M105|" + COD_BC_PIS.get(cont) + "|" + MOD_PIS.get(cont) + "|" + String.format("%.02f", BC_PIS.get(cont))
                        + "|0,00|" + String.format("%.02f", BC_PIS.get(cont)) + "|" + String.format("%.02f", BC_PIS.get(cont)) + "|||" + DESCRICAO.get(cont) + "|");
                bw.newLine();
                COUNT_M105++;
                COUNT_M990++;
                COUNT_9999++;
                cont++;
            }

            // Debit 33.00 and credit 16.50 give 16,50 payable and SALDO_DESCONTAR_PIS = 16.50.
            // Credit 40.00 against debit 33.00 gives 0,00 payable and SALDO_DESCONTAR_PIS = −7.00.
            if (VALOR_PIS_M210 > VALOR_PIS_M200) {
                bw.write("|M200|" + String.format("%.02f", VALOR_PIS_M210) + "|" + String.format("%.02f", VALOR_PIS_M200) + "|"
                        + String.format("%.02f", VALOR_PIS_M210 - VALOR_PIS_M200) + "|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|");

                SALDO_DESCONTAR_PIS = VALOR_PIS_M210 - VALOR_PIS_M200;
            } else {
                bw.write("|M200|" + String.format("%.02f", VALOR_PIS_M210) + "|" + String.format("%.02f", VALOR_PIS_M210) + "|"
                        + "0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|");

                SALDO_DESCONTAR_PIS = -(VALOR_PIS_M200 - VALOR_PIS_M210);
            }
            bw.newLine();
            COUNT_M990++;
            COUNT_9999++;
            // Code 01 only. The receipt total is TOTAL_PIS_01 (subtotals) and the base is
            // BASE_CALCULO_PIS_01 (after discounts), and the contribution is the debit computed
            // above.
            bw.write("|M210|01|" + String.format("%.02f", TOTAL_PIS_01) + "|"
                    + String.format("%.02f", BASE_CALCULO_PIS_01) + "|0,00|0,00|"
                    + String.format("%.02f", BASE_CALCULO_PIS_01) + "|" + String.format("%.04f", ALIQUOTA_PIS)
                    + "|||" + String.format("%.02f", VALOR_PIS_M210) + "|0,00|0,00|||" + String.format("%.02f", VALOR_PIS_M210) + "|");
            bw.newLine();
            COUNT_M990++;
            COUNT_9999++;

        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, ex.toString());
        }
    }

    /**
     * Repeats the PIS credit logic for COFINS with the same four query groups and writes M500,
     * M505, M600 and M610. M400/M410 are driven by the PIS totals for codes 04 to 09 and M800/M810
     * by the COFINS totals; SALDO_DESCONTAR_COFINS is set here.
     */
    private static void Registro_M400_M410_M500_M505_M600_M610_M800_M810(BufferedWriter bw, Date data_inicial, Date data_final) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
            List<String> COD_BC_COFINS = new ArrayList<String>();
            List<String> DESCRICAO = new ArrayList<>();
            List<String> MOD_COFINS = new ArrayList<String>();
            List<Double> BC_COFINS = new ArrayList<Double>();
            Double TOTAL_BC_COFINS = 0.00;
            Double ALIQUOTA_COFINS = 0.00;

            try (PreparedStatement Pstmt = conn.prepareStatement("select * from COMPRAS_PRODUTOS inner join PRODUTOS on COMPRAS_PRODUTOS.COMPRA_ID_PRODUTO = PRODUTOS.PRODUTO_ID " +
                    "inner join COMPRAS on COMPRAS_PRODUTOS.COMPRA_ID = COMPRAS.COMPRA_ID where cast(COMPRAS.COMPRA_DT_SISTEMA as DATE)" +
                    " between '" + df.format(data_inicial) + "' and '" + df.format(data_final) + "' and char_length(COMPRA_CHAVE_ACESSO) = 44 and COMPRA_MODELO_DOC='55' and PRODUTO_ATIVO_IMOBILIZADO='N'", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT)) {
                try (ResultSet rs = Pstmt.executeQuery()) {
                    Double base = 0.00;
                    String modalidade = "";
                    while (rs.next()) {
                        String mod_cofins = GetValor("PRODUTOS_MOD_COFINS", "PRODUTO_MOD_COFINS_VALOR", "PRODUTO_MOD_COFINS_ID", rs.getString("COMPRA_PROD_MOD_COFINS"));
                        String cfop = GetValor("PRODUTOS_CFOP", "PRODUTO_CFOP_VALOR", "PRODUTO_CFOP_ID", rs.getString("COMPRA_PROD_CFOP")).trim();
                        // As in the PIS version, modalidade keeps the previous row's value when
                        // the looked-up CFOP is not four characters long.
                        if (cfop.length() == 4) {
                            if (cfop.equals("1403") || cfop.equals("2403") || cfop.equals("1551") || cfop.equals("2551") || cfop.equals("1910") || cfop.equals("2910")) {
                                modalidade = "99";
                            } else {
                                modalidade = mod_cofins;
                            }
                        }
                        if (mod_cofins != null && !mod_cofins.trim().isEmpty() && !modalidade.equals("99")) {
                            base = (base + rs.getDouble("COMPRA_PROD_BC_COFINS"));
                            TOTAL_BC_COFINS = (TOTAL_BC_COFINS + Double.parseDouble(String.format("%.02f", rs.getDouble("COMPRA_PROD_BC_COFINS")).replace(",", ".")));
                            ALIQUOTA_COFINS = rs.getDouble("COMPRA_PROD_ALIQ_COFINS");
                        }
                    }
                    // The resale group enters the M505 list only with a positive base.
                    if (base > 0.00) {
                        DESCRICAO.add("Aquisicao de bens para revenda");
                        COD_BC_COFINS.add("01");
                        MOD_COFINS.add(modalidade);
                        BC_COFINS.add(base);
                    }
                }
            }
            try (PreparedStatement Pstmt = conn.prepareStatement("select * from COMPRAS_PRODUTOS inner join PRODUTOS on COMPRAS_PRODUTOS.COMPRA_ID_PRODUTO = PRODUTOS.PRODUTO_ID " +
                    "inner join COMPRAS on COMPRAS_PRODUTOS.COMPRA_ID = COMPRAS.COMPRA_ID where cast(COMPRAS.COMPRA_DT_SISTEMA as DATE)" +
                    " between '" + df.format(data_inicial) + "' and '" + df.format(data_final) + "' and char_length(COMPRA_CHAVE_ACESSO) = 44 and COMPRA_MODELO_DOC='55' and " +
                    "(COMPRA_PROD_CFOP='176' or COMPRA_PROD_CFOP='64' or COMPRA_PROD_CFOP='68' or COMPRA_PROD_CFOP='180')", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT)) {
                try (ResultSet rs = Pstmt.executeQuery()) {
                    Double base = 0.00;
                    String modalidade = "";
                    while (rs.next()) {
                        String mod_cofins = GetValor("PRODUTOS_MOD_COFINS", "PRODUTO_MOD_COFINS_VALOR", "PRODUTO_MOD_COFINS_ID", rs.getString("COMPRA_PROD_MOD_COFINS"));
                        String cfop = GetValor("PRODUTOS_CFOP", "PRODUTO_CFOP_VALOR", "PRODUTO_CFOP_ID", rs.getString("COMPRA_PROD_CFOP")).trim();
                        if (cfop.length() == 4) {
                            if (cfop.equals("1403") || cfop.equals("2403") || cfop.equals("1551") || cfop.equals("2551") || cfop.equals("1910") || cfop.equals("2910")) {
                                modalidade = "99";
                            } else {
                                modalidade = mod_cofins;
                            }
                        }
                        if (mod_cofins != null && !mod_cofins.trim().isEmpty() && !modalidade.equals("99")) {
                            base = (base + rs.getDouble("COMPRA_PROD_BC_COFINS"));
                            TOTAL_BC_COFINS = (TOTAL_BC_COFINS + Double.parseDouble(String.format("%.02f", rs.getDouble("COMPRA_PROD_BC_COFINS")).replace(",", ".")));
                            ALIQUOTA_COFINS = rs.getDouble("COMPRA_PROD_ALIQ_COFINS");
                        }
                    }
                    if (base > 0.00) {
                        DESCRICAO.add("Ativo Imobilizado");
                        COD_BC_COFINS.add("02");
                        MOD_COFINS.add(modalidade);
                        BC_COFINS.add(base);
                    }
                }
            }
            try (PreparedStatement Pstmt = conn.prepareStatement("select * from SPED_BRIRETIX inner join FORNECEDORES on SPED_BRIRETIX.ENERIA_ELET_FORNECEDOR = FORNECEDORES.FORNECEDOR_ID " +
                    "where ENERIA_ELET_DATA_ENTRADA between '" + df.format(data_inicial) + "' and '" + df.format(data_final) + "'")) {
                try (ResultSet rs = Pstmt.executeQuery()) {
                    // All matching rows go into one M505 line with the first row's CST. Its base is
                    // added even when it is zero, and there is no base > 0 check as in the other
                    // blocks.
                    if (rs.next()) {
                        String mod_cofins = rs.getString("ENERIA_ELET_MOD_COFINS");
                        DESCRICAO.add("Energia eletrica e termica, inclusive sob a forma de vapor");
                        COD_BC_COFINS.add("04");
                        MOD_COFINS.add(mod_cofins);
                        Double base = 0.00;
                        do {
                            base = (base + rs.getDouble("ENERIA_ELET_BC_COFINS"));
                            TOTAL_BC_COFINS = (TOTAL_BC_COFINS + Double.parseDouble(String.format("%.02f", rs.getDouble("ENERIA_ELET_BC_COFINS")).replace(",", ".")));
                            ALIQUOTA_COFINS = rs.getDouble("ENERIA_ELET_ALIQ_COFINS");
                        } while (rs.next());
                        BC_COFINS.add(base);
                    }
                }
            }
            try (PreparedStatement Pstmt = conn.prepareStatement("select * from NFE_PRODUTOS inner join NFE_DADOS on NFE_PRODUTOS.NFE_ID = NFE_DADOS.NFE_DADOS_ID " +
                    "inner join NFE_STATUS on NFE_DADOS.NFE_DADOS_ID = NFE_STATUS.NFE_ID " +
                    "where cast(NFE_DADOS.NFE_DADOS_DT_EMISSAO as DATE)" +
                    " between '" + df.format(data_inicial) + "' and '" + df.format(data_final) + "' and (NFE_PROD_CFOP='1202' or NFE_PROD_CFOP='1203' or " +
                    "NFE_PROD_CFOP='2202' or NFE_PROD_CFOP='2203')")) {
                // Return lines take the CST and rate of the last row read, as in the PIS version.
                try (ResultSet rs = Pstmt.executeQuery()) {
                    Double base = 0.00;
                    String modalidade = "";
                    while (rs.next()) {
                        String mod_cofins = rs.getString("NFE_PROD_MOD_COFINS");
                        modalidade = mod_cofins;
                        base = (base + (rs.getDouble("NFE_PROD_SUB_TOTAL") - rs.getDouble("NFE_PROD_VAL_DESCONTO")));
                        TOTAL_BC_COFINS = (TOTAL_BC_COFINS + Double.parseDouble(String.format("%.02f", (rs.getDouble("NFE_PROD_SUB_TOTAL") - rs.getDouble("NFE_PROD_VAL_DESCONTO"))).replace(",", ".")));
                        ALIQUOTA_COFINS = rs.getDouble("NFE_PROD_ALIQUOTA_COFINS");

                    }
                    if (base > 0.00) {
                        DESCRICAO.add("Devolucao");
                        COD_BC_COFINS.add("12");
                        MOD_COFINS.add(modalidade);
                        BC_COFINS.add(base);
                    }
                }
            }
            // Same pattern as PIS: 1000.00 × 7.60 / 100 = 76.00 credit and 2000.00 × 7.60 / 100 =
            // 152.00 debit, both rounded to two decimals.
            Double VALOR_COFINS_M600 = Double.parseDouble(String.format("%.02f", (TOTAL_BC_COFINS * ALIQUOTA_COFINS / 100)).replace(",", "."));
            Double VALOR_COFINS_M610 = Double.parseDouble(String.format("%.02f", (BASE_CALCULO_COFINS_01 * ALIQUOTA_COFINS / 100)).replace(",", "."));

            // Each PIS code from 04 to 09 with a positive total adds an M400 line and an M410 line
            // with the fixed detail code 000, both showing the same total.
            if (TOTAL_PIS_04 > 0.00) {
                bw.write("|M400|04|" + String.format("%.02f", TOTAL_PIS_04) + "|||");
                bw.newLine();
                COUNT_M400++;
                COUNT_M990++; COUNT_9999++;


                bw.write("|M410|000|" + String.format("%.02f", TOTAL_PIS_04) + "|||");
                bw.newLine();
                COUNT_M410++;
                COUNT_M990++; COUNT_9999++;
            }
            if (TOTAL_PIS_05 > 0.00) {
                bw.write("|M400|05|" + String.format("%.02f", TOTAL_PIS_05) + "|||");
                bw.newLine();
                COUNT_M400++;
                COUNT_M990++; COUNT_9999++;
                bw.write("|M410|000|" + String.format("%.02f", TOTAL_PIS_05) + "|||");
                bw.newLine();
                COUNT_M410++;
                COUNT_M990++; COUNT_9999++;
            }
            if (TOTAL_PIS_06 > 0.00) {
                bw.write("|M400|06|" + String.format("%.02f", TOTAL_PIS_06) + "|||");
                bw.newLine();
                COUNT_M400++;
                COUNT_M990++; COUNT_9999++;
                bw.write("|M410|000|" + String.format("%.02f", TOTAL_PIS_06) + "|||");
                bw.newLine();
                COUNT_M410++;
                COUNT_M990++; COUNT_9999++;
            }
            if (TOTAL_PIS_07 > 0.00) {
                bw.write("|M400|07|" + String.format("%.02f", TOTAL_PIS_07) + "|||");
                bw.newLine();
                COUNT_M400++;
                COUNT_M990++; COUNT_9999++;
                bw.write("|M410|000|" + String.format("%.02f", TOTAL_PIS_07) + "|||");
                bw.newLine();
                COUNT_M410++;
                COUNT_M990++; COUNT_9999++;
            }
            if (TOTAL_PIS_08 > 0.00) {
                bw.write("|M400|08|" + String.format("%.02f", TOTAL_PIS_08) + "|||");
                bw.newLine();
                COUNT_M400++;
                COUNT_M990++; COUNT_9999++;
                bw.write("|M410|000|" + String.format("%.02f", TOTAL_PIS_08) + "|||");
                bw.newLine();
                COUNT_M410++;
                COUNT_M990++; COUNT_9999++;
            }
            if (TOTAL_PIS_09 > 0.00) {
                bw.write("|M400|09|" + String.format("%.02f", TOTAL_PIS_09) + "|||");
                bw.newLine();
                COUNT_M400++;
                COUNT_M990++; COUNT_9999++;
                bw.write("|M410|000|" + String.format("%.02f", TOTAL_PIS_09) + "|||");
                bw.newLine();
                COUNT_M410++;
                COUNT_M990++; COUNT_9999++;
            }


            // Same branch rule as M100: the debit exceeding the credit gives indicator 0 with the
            // whole credit used; otherwise indicator 1, the debit used and the remainder left.
            if (VALOR_COFINS_M610 > VALOR_COFINS_M600) {
                bw.write("|M500|" + "101" +
                        "|" + "0" +
                        "|" + String.format("%.02f", TOTAL_BC_COFINS) +
                        "|" + String.format("%.04f", ALIQUOTA_COFINS) + "|||" +
                        String.format("%.02f", VALOR_COFINS_M600) +
                        "|" + "0,00" +
                        "|" + "0,00" +
                        "|" + "0,00" +
                        "|" + String.format("%.02f", VALOR_COFINS_M600) +
                        "|" + "0" +
                        "|" + String.format("%.02f", VALOR_COFINS_M600) +
                        "|" + "0,00" + "|");
            } else {
                bw.write("|M500|" + "101" +
                        "|" + "0" +
                        "|" + String.format("%.02f", TOTAL_BC_COFINS) +
                        "|" + String.format("%.04f", ALIQUOTA_COFINS) + "|||" +
                        String.format("%.02f", VALOR_COFINS_M600) +
                        "|" + "0,00" +
                        "|" + "0,00" +
                        "|" + "0,00" +
                        "|" + String.format("%.02f", VALOR_COFINS_M600) +
                        "|" + "1" +
                        "|" + String.format("%.02f", VALOR_COFINS_M610) +
                        "|" + String.format("%.02f", (VALOR_COFINS_M600 - VALOR_COFINS_M610)) + "|");
            }
            bw.newLine();
            COUNT_M990++; COUNT_9999++;// M500
            // One M505 per COFINS group, in the same order and layout as the M105 lines.
            for (int i = 0; i < MOD_COFINS.size(); i++) {
                bw.write("|M505|" + COD_BC_COFINS.get(i) +
                        "|" + MOD_COFINS.get(i) +
                        "|" + String.format("%.02f", BC_COFINS.get(i)) +
                        "|" + "0,00" +
                        "|" + String.format("%.02f", BC_COFINS.get(i)) +
                        "|" + String.format("%.02f", BC_COFINS.get(i)) +
                        "|||" + DESCRICAO.get(i) + "|");
                bw.newLine();
                COUNT_M505++;
                COUNT_M990++; COUNT_9999++;
            }
            // Debit 152.00 and credit 76.00 give SALDO_DESCONTAR_COFINS = 76.00. A credit of
            // 200.00 against debit 152.00 gives −48.00.
            if (VALOR_COFINS_M610 > VALOR_COFINS_M600) {
                bw.write("|M600|" + String.format("%.02f", VALOR_COFINS_M610) +
                        "|" + String.format("%.02f", VALOR_COFINS_M600) +
                        "|" + String.format("%.02f", (VALOR_COFINS_M610 - VALOR_COFINS_M600)) +
                        "|" + "0,00" +
                        "|" + "0,00" +
                        "|" + "0,00" +
                        "|" + "0,00" +
                        "|" + "0,00" +
                        "|" + "0,00" +
                        "|" + "0,00" +
                        "|" + "0,00" +
                        "|" + "0,00" + "|");
                SALDO_DESCONTAR_COFINS = VALOR_COFINS_M610 - VALOR_COFINS_M600;
            } else {
                bw.write("|M600|" + String.format("%.02f", VALOR_COFINS_M610) +
                        "|" + String.format("%.02f", VALOR_COFINS_M610) +
                        "|" + "0,00" +
                        "|" + "0,00" +
                        "|" + "0,00" +
                        "|" + "0,00" +
                        "|" + "0,00" +
                        "|" + "0,00" +
                        "|" + "0,00" +
                        "|" + "0,00" +
                        "|" + "0,00" +
                        "|" + "0,00" + "|");
                SALDO_DESCONTAR_COFINS = -(VALOR_COFINS_M600 - VALOR_COFINS_M610);
            }
            bw.newLine();
            COUNT_M990++; COUNT_9999++;// M600
            // Code 01 only, with TOTAL_COFINS_01 as the receipt total and BASE_CALCULO_COFINS_01
            // as the base.
            bw.write("|M610|" + "01" +
                    "|" + String.format("%.02f", TOTAL_COFINS_01) +
                    "|" + String.format("%.02f", BASE_CALCULO_COFINS_01) +
                    "|" + "0,00" +
                    "|" + "0,00" +
                    "|" + String.format("%.02f", BASE_CALCULO_COFINS_01) +
                    "|" + String.format("%.04f", ALIQUOTA_COFINS) +
                    "|||" + String.format("%.02f", VALOR_COFINS_M610) +
                    "|" + "0,00" +
                    "|" + "0,00" +
                    "|||" + String.format("%.02f", VALOR_COFINS_M610) +
                    "|");
            bw.newLine();
            COUNT_M990++; COUNT_9999++;// M610


            // Each COFINS code from 04 to 09 with a positive total adds an M800/M810 pair,
            // mirroring the M400/M410 pairs above.
            if (TOTAL_COFINS_04 > 0.00) {
                bw.write("|M800|04|" + String.format("%.02f", TOTAL_COFINS_04) + "|||");
                bw.newLine();
                COUNT_M800++;
                COUNT_M990++; COUNT_9999++;
                bw.write("|M810|000|" + String.format("%.02f", TOTAL_COFINS_04) + "|||");
                bw.newLine();
                COUNT_M810++;
                COUNT_M990++; COUNT_9999++;
            }
            if (TOTAL_COFINS_05 > 0.00) {
                bw.write("|M800|05|" + String.format("%.02f", TOTAL_COFINS_05) + "|||");
                bw.newLine();
                COUNT_M800++;
                COUNT_M990++; COUNT_9999++;
                bw.write("|M810|000|" + String.format("%.02f", TOTAL_COFINS_05) + "|||");
                bw.newLine();
                COUNT_M810++;
                COUNT_M990++; COUNT_9999++;
            }
            if (TOTAL_COFINS_06 > 0.00) {
                bw.write("|M800|06|" + String.format("%.02f", TOTAL_COFINS_06) + "|||");
                bw.newLine();
                COUNT_M800++;
                COUNT_M990++; COUNT_9999++;
                bw.write("|M810|000|" + String.format("%.02f", TOTAL_COFINS_06) + "|||");
                bw.newLine();
                COUNT_M810++;
                COUNT_M990++; COUNT_9999++;
            }
            if (TOTAL_COFINS_07 > 0.00) {
                bw.write("|M800|07|" + String.format("%.02f", TOTAL_COFINS_07) + "|||");
                bw.newLine();
                COUNT_M800++;
                COUNT_M990++; COUNT_9999++;
                bw.write("|M810|000|" + String.format("%.02f", TOTAL_COFINS_07) + "|||");
                bw.newLine();
                COUNT_M810++;
                COUNT_M990++; COUNT_9999++;
            }
            if (TOTAL_COFINS_08 > 0.00) {
                bw.write("|M800|08|" + String.format("%.02f", TOTAL_COFINS_08) + "|||");
                bw.newLine();
                COUNT_M800++;
                COUNT_M990++; COUNT_9999++;
                bw.write("|M810|000|" + String.format("%.02f", TOTAL_COFINS_08) + "|||");
                bw.newLine();
                COUNT_M810++;
                COUNT_M990++; COUNT_9999++;
            }
            if (TOTAL_COFINS_09 > 0.00) {
                bw.write("|M800|09|" + String.format("%.02f", TOTAL_COFINS_09) + "|||");
                bw.newLine();
                COUNT_M800++;
                COUNT_M990++; COUNT_9999++;
                bw.write("|M810|000|" + String.format("%.02f", TOTAL_COFINS_09) + "|||");
                bw.newLine();
                COUNT_M810++;
                COUNT_M990++; COUNT_9999++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    /*
     * Writes EFD-Contribuições records as pipe-delimited lines. The static counters hold the totals
     * that the closing records report, and every method that writes a line must also bump COUNT_9999.
     */
    private static void Registro_M990(BufferedWriter bw) {
        try {
            bw.write("|M990|" + COUNT_M990 + "|");
            bw.newLine();
            COUNT_9999 += 1;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    /**
     * Block 1 always opens with indicator 0; its closing count in Registro_1990 assumes exactly
     * 1001, 1100, 1500 and 1990.
     */
    private static void Registro_1001(BufferedWriter bw) {
        try {
            bw.write("|1001|0|"); //ABERTURA 1001 SIMPLES INDETIFICADOR
            bw.newLine();
            COUNT_9999 += 1;
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    /**
     * Writes one 1100 line for the month before the period start. A negative balance from the M
     * block is leftover credit added to the previous balance; a positive one is the amount taken
     * from the previous balance, capped at what is available.
     */
    private static void Registro_1100(BufferedWriter bw, Date data_inicial, Double Valor_Descontado_PIS, Double Saldo_Utilizar_Futuro_PIS) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("MMyyyy");
            Calendar c = Calendar.getInstance();
            c.setTime(data_inicial);
            // Calendar rolls the year back when the start is in January, so the line shows
            // December of the year before.
            c.add(Calendar.MONTH, -1);
            data_inicial = c.getTime();
            // Leftover credit: previous 10.00 and balance −7.00 give 17,00 in every balance field,
            // with 0,00 used.
            if (Valor_Descontado_PIS < 0) {
                Valor_Descontado_PIS = Valor_Descontado_PIS * -1;
                bw.write("|1100|" + df.format(data_inicial) + "|01||101|"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_PIS + Valor_Descontado_PIS) + "||"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_PIS + Valor_Descontado_PIS)
                       + "|0,00|||"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_PIS + Valor_Descontado_PIS) + "|0,00|||||"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_PIS + Valor_Descontado_PIS) + "|");
            } else {
                // The discount is capped at the previous balance. Previous 10.00 against 16.50
                // uses 10,00 and leaves 0,00; previous 20.00 uses 16,50 and leaves 3,50.
                if (Valor_Descontado_PIS > Saldo_Utilizar_Futuro_PIS) {
                    Valor_Descontado_PIS = Saldo_Utilizar_Futuro_PIS;
                }
                bw.write("|1100|" + df.format(data_inicial) + "|01||101|"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_PIS) + "||"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_PIS)
                       + "|0,00|||"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_PIS) + "|"
                       + String.format("%.02f", Valor_Descontado_PIS)
                       + "|||||"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_PIS - Valor_Descontado_PIS) + "|");
            }
            bw.newLine();
            COUNT_9999 += 1;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    /**
     * The COFINS counterpart of Registro_1100, with the same month shift, sign rule and cap.
     */
    private static void Registro_1500(BufferedWriter bw, Date data_inicial, Double Valor_Descontado_COFINS, Double Saldo_Utilizar_Futuro_COFINS) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("MMyyyy");
            Calendar c = Calendar.getInstance();
            c.setTime(data_inicial);
            c.add(Calendar.MONTH, -1);
            data_inicial = c.getTime();
            // Leftover COFINS credit: previous 10.00 and balance −48.00 give 58,00 in every
            // balance field.
            if (Valor_Descontado_COFINS < 0) {
                Valor_Descontado_COFINS = Valor_Descontado_COFINS * -1;
                bw.write("|1500|" + df.format(data_inicial) + "|01||101|"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_COFINS + Valor_Descontado_COFINS) + "||"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_COFINS + Valor_Descontado_COFINS)
                       + "|0,00|||"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_COFINS + Valor_Descontado_COFINS) + "|0,00|||||"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_COFINS + Valor_Descontado_COFINS) + "|");
            } else {
                // Previous 100.00 against a balance of 76.00 uses 76,00 and leaves 24,00.
                if (Valor_Descontado_COFINS > Saldo_Utilizar_Futuro_COFINS) {
                    Valor_Descontado_COFINS = Saldo_Utilizar_Futuro_COFINS;
                }
                bw.write("|1500|" + df.format(data_inicial) + "|01||101|"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_COFINS) + "||"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_COFINS)
                       + "|0,00|||"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_COFINS) + "|"
                       + String.format("%.02f", Valor_Descontado_COFINS)
                       + "|||||"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_COFINS - Valor_Descontado_COFINS) + "|");
            }
            bw.newLine();
            COUNT_9999 += 1;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    /**
     * The block 1 count 4 is fixed: 1001, 1100, 1500 and 1990 are always written once each.
     */
    private static void Registro_1990(BufferedWriter bw) {
        try {
            bw.write("|1990|4|");
            bw.newLine();
            COUNT_9999 += 1;
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    /**
     * Writes block 9: one 9900 line per record type with its line count, then the 9900 and 9990
     * counts and the file total. Single-line records get a fixed count of 1; the counted types
     * read the static counters, and some types appear only when their count is above zero.
     */
    private static void Registro_9001_9900_9990(BufferedWriter bw) {
        try {
            bw.write("|9001|0|"); //ABERTURA BLOCO 9
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|0000|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|0001|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|0100|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|0110|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|0140|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|0150|" + COUNT_0150 + "|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|0190|" + COUNT_0190 + "|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|0200|" + COUNT_0200 + "|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            // After Registro_0500 the count is at least 1, so this test only matters if that
            // writer failed before its first line.
            if (COUNT_0500 > 0) {
                bw.write("|9900|0500|" + COUNT_0500 + "|"); //LINHA 9900
                bw.newLine();
                COUNT_9900 += 1;
                COUNT_9999 += 1;
            }
            bw.write("|9900|0990|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|1001|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|1100|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|1500|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|1990|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|9001|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|9990|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|9999|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|A001|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|A990|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|C001|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|C010|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            // Always listed, even when no document produced a C100 line.
            bw.write("|9900|C100|" + COUNT_C100 + "|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            if (COUNT_C170 > 0) {
                bw.write("|9900|C170|" + COUNT_C170 + "|"); //LINHA 9900
                bw.newLine();
                COUNT_9900 += 1;
                COUNT_9999 += 1;
            }
            if (COUNT_C175 > 0) {
                bw.write("|9900|C175|" + COUNT_C175 + "|"); //LINHA 9900
                bw.newLine();
                COUNT_9900 += 1;
                COUNT_9999 += 1;
            }
            // Each energy bill writes one C500, one C501 and one C505, all counted in COUNT_C500,
            // so each of the three is declared with a third of it.
            if (COUNT_C500 > 0) {
                // Integer division by 3 relies on COUNT_C500 holding three lines per energy bill.
                bw.write("|9900|C500|" + COUNT_C500 / 3 + "|"); //LINHA 9900
                bw.newLine();
                COUNT_9900 += 1;
                COUNT_9999 += 1;
                bw.write("|9900|C501|" + COUNT_C500 / 3 + "|"); //LINHA 9900
                bw.newLine();
                COUNT_9900 += 1;
                COUNT_9999 += 1;
                bw.write("|9900|C505|" + COUNT_C500 / 3 + "|"); //LINHA 9900
                bw.newLine();
                COUNT_9900 += 1;
                COUNT_9999 += 1;
            }
            bw.write("|9900|C990|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|D001|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|D990|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|F001|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|F990|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|M001|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|M100|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|M105|" + COUNT_M105 + "|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|M200|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|M210|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            // M410 is listed with M400 because the two are always written as pairs.
            if (COUNT_M400 > 0) {
                bw.write("|9900|M400|" + COUNT_M400 + "|"); //LINHA 9900
                bw.newLine();
                COUNT_9900 += 1;
                COUNT_9999 += 1;
                bw.write("|9900|M410|" + COUNT_M410 + "|"); //LINHA 9900
                bw.newLine();
                COUNT_9900 += 1;
                COUNT_9999 += 1;
            }
            bw.write("|9900|M500|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|M505|" + COUNT_M505 + "|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|M600|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|M610|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            if (COUNT_M800 > 0) {
                bw.write("|9900|M800|" + COUNT_M800 + "|"); //LINHA 9900
                bw.newLine();
                COUNT_9900 += 1;
                COUNT_9999 += 1;
                bw.write("|9900|M810|" + COUNT_M810 + "|"); //LINHA 9900
                bw.newLine();
                COUNT_9900 += 1;
                COUNT_9999 += 1;
            }
            bw.write("|9900|M990|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            // COUNT_9900 holds its initial 1, the 9001 line and the 9900 lines so far; this line
            // is one more 9900 line, so the 9900 count is COUNT_9900 - 1.
            bw.write("|9900|9900|" + (COUNT_9900 - 1) + "|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            // Adds one more for the 9990 line. With N 9900 lines before the self-count, COUNT_9900
            // reaches 4 + N: 9001, N + 1 lines of 9900, 9990 and 9999.
            COUNT_9900 += 1;
            bw.write("|9990|" + COUNT_9900 + "|");
            bw.newLine();
            COUNT_9999 += 1;
            // COUNT_9999 started at 1 and rose once per line written before, so it equals the
            // file's line count including this last line.
            bw.write("|9999|" + COUNT_9999 + "|");
            bw.newLine();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

	/**
	 * Returns false as soon as one purchase in the period has a null supplier. On SQLException it
	 * shows the error and returns true, letting generation continue.
	 */
	private static boolean VerificaCompras(Date data_inicial,Date data_final) {
		boolean info=true;
		try {
			
			SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
			try (PreparedStatement Pstmt = conn
					.prepareStatement("select COMPRA_ID from COMPRAS where cast(COMPRA_DT_SISTEMA as DATE) between '"+df.format(data_inicial)+"' and '"+df.format(data_final)+"' and COMPRA_FORNECEDOR is null")) {
				try (ResultSet rs = Pstmt.executeQuery()) {
					if (rs.next()) {
					info=false;
					}
				}
			}
	
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			JOptionPane.showMessageDialog(null, sqlException.toString());
		}
		return info;
	}
	
	/**
	 * Scans the suppliers of purchases in the period and stops at the first whose city state is
	 * XX, naming that supplier in the message. Purchases without a supplier are not joined here;
	 * VerificaCompras covers them.
	 */
	private static boolean VerificaComprasUF(Date data_inicial,Date data_final) {
		boolean info=true;
		try {
			
			SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
			try (PreparedStatement Pstmt = conn
					.prepareStatement("select CIDADE_UF, FORNECEDOR_NOME from COMPRAS inner join FORNECEDORES on COMPRAS.COMPRA_FORNECEDOR = FORNECEDORES.FORNECEDOR_ID inner join CIDADES on FORNECEDORES.FORNECEDOR_CIDADE = CIDADES.CIDADE_ID where cast(COMPRA_DT_SISTEMA as DATE) between '"+df.format(data_inicial)+"' and '"+df.format(data_final)+"'")) {
				try (ResultSet rs = Pstmt.executeQuery()) {
					while (rs.next()) {
						// "XX" marks a supplier whose state (UF) was not filled in properly
						if(rs.getString(1).equals("XX")) {
							info=false;
							JOptionPane.showMessageDialog(null, "Informe a UF correta do fornecedor "+rs.getString(2));
							break;
						}
					}
				}
			}
	
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			JOptionPane.showMessageDialog(null, sqlException.toString());
		}
		return info;
	}
	
	/**
	 * Returns the first column of the first row where column id equals parameter. The value is
	 * bound as a parameter, while table and column names are joined into the SQL text. It returns
	 * "" when parameter is null, no row matches or an SQLException is caught, and null when the
	 * stored value is SQL NULL.
	 */
	private static String GetValor(String table, String col, String id, String parameter) {
		String info = "";
		try {
			if (parameter != null) {
				try (PreparedStatement Pstmt = conn
						.prepareStatement("select " + col + " from " + table + " where " + id + "=?")) {
					Pstmt.setString(1, parameter);
					try (ResultSet rs = Pstmt.executeQuery()) {
						if (rs.next()) {
							info = rs.getString(1);
						}
					}
				}
			}
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			JOptionPane.showMessageDialog(null, sqlException.toString());
		}
		return info;
	}
}
