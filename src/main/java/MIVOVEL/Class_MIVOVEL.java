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
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * All state is static and shared by every call, and conn is replaced on each run, so only one
 * generation may run at a time; overlapping calls would mix counters and totals.
 */
public class Class_MIVOVEL {

   private static Connection conn = null;
    private static Integer COUNT_0150;
    private static Integer COUNT_0190;
    private static Integer COUNT_0200;
    private static Integer COUNT_0500;
    private static Integer COUNT_0990;
    private static Integer COUNT_C100;
    private static Integer COUNT_C170;
    private static Integer COUNT_C175;
    private static Integer COUNT_C500;
    private static Integer COUNT_C990;
    private static Integer COUNT_M105;
    private static Integer COUNT_M400;
    private static Integer COUNT_M410;
    private static Integer COUNT_M505;
    private static Integer COUNT_M800;
    private static Integer COUNT_M810;
    private static Integer COUNT_M990;
    private static Integer COUNT_9900;
    private static Integer COUNT_9999;
    private static String UF;
    private static Double SALDO_DESCONTAR_PIS;
    private static Double SALDO_DESCONTAR_COFINS;
    private static Double BASE_CALCULO_COFINS_01;
    private static Double BASE_CALCULO_COFINS_04;
    private static Double BASE_CALCULO_COFINS_05;
    private static Double BASE_CALCULO_COFINS_06;
    private static Double BASE_CALCULO_COFINS_07;
    private static Double BASE_CALCULO_COFINS_08;
    private static Double BASE_CALCULO_COFINS_09;
    private static Double TOTAL_COFINS_01;
    private static Double TOTAL_COFINS_04;
    private static Double TOTAL_COFINS_05;
    private static Double TOTAL_COFINS_06;
    private static Double TOTAL_COFINS_07;
    private static Double TOTAL_COFINS_08;
    private static Double TOTAL_COFINS_09;
    private static Double BASE_CALCULO_PIS_01;
    private static Double BASE_CALCULO_PIS_04;
    private static Double BASE_CALCULO_PIS_05;
    private static Double BASE_CALCULO_PIS_06;
    private static Double BASE_CALCULO_PIS_07;
    private static Double BASE_CALCULO_PIS_08;
    private static Double BASE_CALCULO_PIS_09;
    private static Double TOTAL_PIS_01;
    private static Double TOTAL_PIS_04;
    private static Double TOTAL_PIS_05;
    private static Double TOTAL_PIS_06;
    private static Double TOTAL_PIS_07;
    private static Double TOTAL_PIS_08;
    private static Double TOTAL_PIS_09;
    
    static {
        Class_MIVOVEL.COUNT_0150 = 0;
        Class_MIVOVEL.COUNT_0190 = 0;
        Class_MIVOVEL.COUNT_0200 = 0;
        Class_MIVOVEL.COUNT_0500 = 0;
        // The closing-record counters start at 1 so the closing line is counted along with the
        // lines it closes; the others start at 0 and grow by one per line written.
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
    
    public static boolean Sped(final Date data_inicial, final Date data_final, final String IND_ATIV, final String COD_INC_TRIB, final String IND_APRO_CRED, final String COD_TIPO_CONT, final String IND_REG_CUM, final String codigo_debito_pis, final String codigo_debito_cofins, final Double saldo_anterior_pis, final Double saldo_anterior_cofins) {
        boolean info = false;
        try {
            Class_MIVOVEL.conn = Class_Conexao.GetConnection();
            if (VerificaCompras(data_inicial, data_final)) {
                // When this check fails, nothing is written, no message is shown here, and Sped
                // returns false.
                if (VerificaComprasUF(data_inicial, data_final)) {
                    // These values persist between calls in the same JVM. This reset brings them
                    // back to the static-block values, so a second run does not carry over the
                    // previous run's counts and sums.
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
                    // The file goes to the working directory in ISO-8859-1 and is overwritten on
                    // each run. Closing the writer flushes it, so the file is only complete once
                    // this block ends.
                    try (final BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("EFD-CONTRIBUICOES.txt"), "ISO-8859-1"))) {
                        // The call order is the record order in the file, and every writer adds to
                        // the running counters. Block 9 must come last because it reports those
                        // totals.
                        Registro_0000_0001_0100_0110_0140(bw, data_inicial, data_final, IND_ATIV, COD_INC_TRIB, IND_APRO_CRED, COD_TIPO_CONT, IND_REG_CUM);
                        Registro_0150(bw, data_inicial, data_final);
                        Registro_0190(bw, data_inicial, data_final);
                        Registro_0200(bw, data_inicial, data_final);
                        Registro_0500(bw, data_inicial, data_final);
                        Registro_0990(bw);
                        Registro_A001_A990(bw);
                        Registro_C001(bw);
                        Registro_C100(bw, data_inicial, data_final);
                        Registro_C500_C501_C505(bw, data_inicial, data_final);
                        Registro_C990(bw);
                        Registro_D001_D990(bw);
                        Registro_F001_F990(bw);
                        Registro_M001(bw);
                        Registro_M100_M105_M200_M205_M210_M400_M410(bw, data_inicial, data_final);
                        Registro_M400_M410_M500_M505_M600_M605_M610_M800_M810(bw, data_inicial, data_final);
                        Registro_M990(bw);
                        Registro_1001(bw);
                        // SALDO_DESCONTAR_PIS and SALDO_DESCONTAR_COFINS are read here, after the
                        // M block writers have run. Moving these two calls earlier would pass the
                        // 0.0 set by the reset above.
                        Registro_1100(bw, data_inicial, Class_MIVOVEL.SALDO_DESCONTAR_PIS, saldo_anterior_pis);
                        Registro_1500(bw, data_inicial, Class_MIVOVEL.SALDO_DESCONTAR_COFINS, saldo_anterior_cofins);
                        Registro_1990(bw);
                        Registro_9001_9900_9990(bw);
                        // True is returned only when every writer has been called and the file has
                        // been closed without an IOException.
                        info = true;
                    }
                }
            } else {
                JOptionPane.showMessageDialog(null, "Algumas compras não possuem fornecedor, para gerar o Sped será necessário informá-los!");
            }
            Class_MIVOVEL.conn.close();
        } catch (HeadlessException | IOException | SQLException e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
        return info;
    }
    
    /**
     * This method writes records 0000, 0001, 0100, 0110 and 0140 from the first row of the query.
     * If the query returns no row, none of them are written, the counters stay unchanged and UF
     * stays "".
     */
    private static void Registro_0000_0001_0100_0110_0140(final BufferedWriter bw, final Date data_inicial, final Date data_final, final String IND_ATIV, final String COD_INC_TRIB, final String IND_APRO_CRED, final String COD_TIPO_CONT, final String IND_REG_CUM) {
        try {
            final SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy");
            // CONFIGURA_SPED is listed without a join condition, so the result is every
            // combination of its rows with the company row; only the first combination is used.
            try (final PreparedStatement Pstmt = Class_MIVOVEL.conn.prepareStatement("select * from CONFIGURA_SPED, INF_EMPRESA inner join CIDADES on INF_EMPRESA.EMPRESA_CIDADE = CIDADES.CIDADE_ID")) {
                try (final ResultSet rs = Pstmt.executeQuery()) {
                    if (rs.next()) {
                        // UF is kept in a static field for the rest of the run; this is the only
                        // place shown that sets it.
                        Class_MIVOVEL.UF = rs.getString("CIDADE_UF");
                        // The dates are written as ddMMyyyy, eight digits with no separators. The
                        // replaceAll call keeps only digits, so "12.345.678/0001-90" becomes
                        // "12345678000190". If any of these columns is null, a
                        // NullPointerException is thrown, which neither this catch nor the one in
                        // Sped handles.
                        bw.write("|0000|004|0|||" + df.format(data_inicial) + "|" + df.format(data_final) + "|" + rs.getString("EMPRESA_RAZAO") + "|" + rs.getString("EMPRESA_CNPJ").replaceAll("[^0-9]", "") + "|" + rs.getString("CIDADE_UF") + "|" + rs.getString("EMPRESA_IBGE").replaceAll("[^0-9]", "") + "|||" + IND_ATIV + "|");
                        bw.newLine();
                        // Each line written counts once toward the block-0 total and once toward
                        // the file-wide total. Any line added or removed here must keep both
                        // increments.
                        ++Class_MIVOVEL.COUNT_0990;
                        ++Class_MIVOVEL.COUNT_9999;
                        bw.write("|0001|0|");
                        bw.newLine();
                        ++Class_MIVOVEL.COUNT_0990;
                        ++Class_MIVOVEL.COUNT_9999;
                        // Free-text fields are only trimmed, while numeric ones are stripped to
                        // digits; a null in any of these columns throws a NullPointerException
                        // just like the line above.
                        bw.write("|0100|" + rs.getString("SPED_CONT_NOME").trim() + "|" + rs.getString("SPED_CONT_CPF").replaceAll("[^0-9]", "") + "|" + rs.getString("SPED_CONT_CRC").replaceAll("[^0-9]", "") + "|" + rs.getString("SPED_CONT_CNPJ").replaceAll("[^0-9]", "") + "|" + rs.getString("SPED_CONT_CEP").replaceAll("[^0-9]", "") + "|" + rs.getString("SPED_CONT_END").trim() + "|" + rs.getString("SPED_CONT_NUM").trim() + "|" + rs.getString("SPED_CONT_COMPL").trim() + "|" + rs.getString("SPED_CONT_BAIRRO").trim() + "|" + rs.getString("SPED_CONT_FONE").replaceAll("[^0-9]", "") + "|" + rs.getString("SPED_CONT_FAX").replaceAll("[^0-9]", "") + "|" + rs.getString("SPED_CONT_EMAIL").trim() + "|" + rs.getString("SPED_CONT_COD_MUN").replaceAll("[^0-9]", "") + "|");
                        bw.newLine();
                        ++Class_MIVOVEL.COUNT_0990;
                        ++Class_MIVOVEL.COUNT_9999;
                        // The four indicator arguments are written exactly as given, with no check
                        // or formatting.
                        bw.write("|0110|" + COD_INC_TRIB + "|" + IND_APRO_CRED + "|" + COD_TIPO_CONT + "|" + IND_REG_CUM + "|");
                        bw.newLine();
                        ++Class_MIVOVEL.COUNT_0990;
                        ++Class_MIVOVEL.COUNT_9999;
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
}
