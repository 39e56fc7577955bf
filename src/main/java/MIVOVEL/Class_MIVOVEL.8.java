package MIVOVEL;
import java.io.BufferedWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * All counters and totals are static, so they are shared by every call and never reset here. Every
 * line written adds one to both COUNT_M990 and COUNT_9999; any new write must do the same, or
 * those totals stop matching the lines in the file.
 */
public class Class_MIVOVEL {
    private static Connection conn = null;

    private static Integer COUNT_M400 = 0;

    private static Integer COUNT_M410 = 0;

    private static Integer COUNT_M505 = 0;

    private static Integer COUNT_M800 = 0;

    private static Integer COUNT_M810 = 0;

    /**
     * Starts at 1 rather than 0, unlike the per-record counters.
     */
    private static Integer COUNT_M990 = 1;

    private static Integer COUNT_9999 = 1;

    private static Double SALDO_DESCONTAR_COFINS = 0.00;

    private static Double BASE_CALCULO_COFINS_01 = 0.00;

    private static Double TOTAL_COFINS_01 = 0.00;

    private static Double TOTAL_COFINS_04 = 0.00;

    private static Double TOTAL_COFINS_05 = 0.00;

    private static Double TOTAL_COFINS_06 = 0.00;

    private static Double TOTAL_COFINS_07 = 0.00;

    private static Double TOTAL_COFINS_08 = 0.00;

    private static Double TOTAL_COFINS_09 = 0.00;

    private static Double TOTAL_PIS_04 = 0.00;

    private static Double TOTAL_PIS_05 = 0.00;

    private static Double TOTAL_PIS_06 = 0.00;

    private static Double TOTAL_PIS_07 = 0.00;

    private static Double TOTAL_PIS_08 = 0.00;

    private static Double TOTAL_PIS_09 = 0.00;


    /**
     * Writes block M lines for the period from data_inicial to data_final. M500, M600 and M610 are
     * always written once each, even when no rows match. M505 is written once per credit base
     * found, and M400/M410 and M800/M810 pairs only for totals above zero. Lines go out in a fixed
     * sequence, so moving a step changes the file layout.
     */
    private static void Registro_M400_M410_M500_M505_M600_M605_M610_M800_M810(BufferedWriter bw, Date data_inicial, Date data_final) {
        try {
            // Dates are placed into the SQL text in this pattern, so the database must read
            // dd.MM.yyyy literals.
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
            // These four lists are read by the same index in the M505 loop. Every add must touch
            // all four together.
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
                        // modalidade is set only when the CFOP is four characters long. Otherwise
                        // it keeps the previous row's value, or "" on the first row. The value
                        // stored for M505 is whatever the last row left.
                        String mod_cofins = GetDate("PRODUTOS_MOD_COFINS", "PRODUTO_MOD_COFINS_VALOR", "PRODUTO_MOD_COFINS_ID", rs.getString("COMPRA_PROD_MOD_COFINS"));
                        String cfop = GetDate("PRODUTOS_CFOP", "PRODUTO_CFOP_VALOR", "PRODUTO_CFOP_ID", rs.getString("COMPRA_PROD_CFOP")).trim();
                        if (cfop.length() == 4) {
                            // Rows with these CFOPs get "99" and are kept out of the base.
                            if (cfop.equals("1403") || cfop.equals("2403") || cfop.equals("1551") || cfop.equals("2551") || cfop.equals("1910") || cfop.equals("2910")) {
                                modalidade = "99";
                            } else {
                                modalidade = mod_cofins;
                            }
                        }
                        if (mod_cofins != null && !mod_cofins.trim().isEmpty() && !modalidade.equals("99")) {
                            base = (base + rs.getDouble("COMPRA_PROD_BC_COFINS"));
                            // Each item is rounded to cents before it is added to the total, while
                            // base keeps the unrounded sum. For example, 12.345 formats as "12,35"
                            // under a comma locale and becomes 12.35 after the replace. The M500
                            // total and the M505 lines can therefore differ by a few cents.
                            TOTAL_BC_COFINS = (TOTAL_BC_COFINS + Double.parseDouble(String.format("%.02f", rs.getDouble("COMPRA_PROD_BC_COFINS")).replace(",", ".")));
                            // The last matching row's rate wins, across all four queries. One rate
                            // is then applied to the whole total below.
                            ALIQUOTA_COFINS = rs.getDouble("COMPRA_PROD_ALIQ_COFINS");
                        }
                    }
                    if (base > 0.00) {
                        DESCRICAO.add("Aquisicao de bens para revenda");
                        COD_BC_COFINS.add("01");
                        MOD_COFINS.add(modalidade);
                        BC_COFINS.add(base);
                    }
                }
            }
            // Here the CFOP filter compares stored ids in COMPRA_PROD_CFOP; the four-digit code is
            // checked separately inside the loop.
            try (PreparedStatement Pstmt = conn.prepareStatement("select * from COMPRAS_PRODUTOS inner join PRODUTOS on COMPRAS_PRODUTOS.COMPRA_ID_PRODUTO = PRODUTOS.PRODUTO_ID " +
                    "inner join COMPRAS on COMPRAS_PRODUTOS.COMPRA_ID = COMPRAS.COMPRA_ID where cast(COMPRAS.COMPRA_DT_SISTEMA as DATE)" +
                    " between '" + df.format(data_inicial) + "' and '" + df.format(data_final) + "' and char_length(COMPRA_CHAVE_ACESSO) = 44 and COMPRA_MODELO_DOC='55' and " +
                    "(COMPRA_PROD_CFOP='176' or COMPRA_PROD_CFOP='64' or COMPRA_PROD_CFOP='68' or COMPRA_PROD_CFOP='180')", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT)) {
                try (ResultSet rs = Pstmt.executeQuery()) {
                    Double base = 0.00;
                    String modalidade = "";
                    while (rs.next()) {
                        String mod_pis = GetDate("PRODUTOS_MOD_COFINS", "PRODUTO_MOD_COFINS_VALOR", "PRODUTO_MOD_COFINS_ID", rs.getString("COMPRA_PROD_MOD_COFINS"));
                        String cfop = GetDate("PRODUTOS_CFOP", "PRODUTO_CFOP_VALOR", "PRODUTO_CFOP_ID", rs.getString("COMPRA_PROD_CFOP")).trim();
                        if (cfop.length() == 4) {
                            if (cfop.equals("1403") || cfop.equals("2403") || cfop.equals("1551") || cfop.equals("2551") || cfop.equals("1910") || cfop.equals("2910")) {
                                modalidade = "99";
                            } else {
                                modalidade = mod_pis;
                            }
                        }
                        if (mod_pis != null && !mod_pis.trim().isEmpty() && !modalidade.equals("99")) {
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
                    // Only the first matching row is used. Its base is added even when it is zero,
                    // and there is no base > 0 check as in the other blocks.
                    if (rs.next()) {
                        String mod_cofins = rs.getString("ENERIA_ELET_MOD_COFINS");
                        DESCRICAO.add("Energia eletrica e termica, inclusive sob a forma de vapor");
                        COD_BC_COFINS.add("04");
                        MOD_COFINS.add(mod_cofins);
                        BC_COFINS.add(rs.getDouble("ENERIA_ELET_BC_COFINS"));
                        TOTAL_BC_COFINS = (TOTAL_BC_COFINS + Double.parseDouble(String.format("%.02f", rs.getDouble("ENERIA_ELET_BC_COFINS")).replace(",", ".")));
                        ALIQUOTA_COFINS = rs.getDouble("ENERIA_ELET_ALIQ_COFINS");
                    }
                }
            }
            try (PreparedStatement Pstmt = conn.prepareStatement("select * from NFE_PRODUTOS inner join NFE_DADOS on NFE_PRODUTOS.NFE_ID = NFE_DADOS.NFE_DADOS_ID " +
                    "inner join NFE_STATUS on NFE_DADOS.NFE_DADOS_ID = NFE_STATUS.NFE_ID " +
                    "where cast(NFE_DADOS.NFE_DADOS_DT_EMISSAO as DATE)" +
                    " between '" + df.format(data_inicial) + "' and '" + df.format(data_final) + "' and (NFE_PROD_CFOP='1202' or NFE_PROD_CFOP='1203' or " +
                    "NFE_PROD_CFOP='2202' or NFE_PROD_CFOP='2203')")) {
                try (ResultSet rs = Pstmt.executeQuery()) {
                    Double base = 0.00;
                    String modalidade = "";
                    while (rs.next()) {
                        String mod_cofins = rs.getString("NFE_PROD_MOD_COFINS");
                        modalidade = mod_cofins;
                        // The base is the subtotal minus the discount; 100.00 - 5.50 gives 94.50.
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
            // Rounded to cents. A total base of 1000.00 at 7.6 gives 76.00.
            Double VALOR_COFINS_M600 = Double.parseDouble(String.format("%.02f", (TOTAL_BC_COFINS * ALIQUOTA_COFINS / 100)).replace(",", "."));
            // BASE_CALCULO_COFINS_01 and TOTAL_COFINS_01 are only read in this method. They must
            // already hold the period's values before it runs.
            Double VALOR_COFINS_M610 = Double.parseDouble(String.format("%.02f", (BASE_CALCULO_COFINS_01 * ALIQUOTA_COFINS / 100)).replace(",", "."));

            // Each M410 follows its M400 directly with the same amount, codes 04 to 09 in order.
            // The same pattern applies to M800/M810 below.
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


            // When the M610 value exceeds the credit, the line uses indicator "0" with the full
            // credit and zero left over. Otherwise it uses "1", records the M610 value as used,
            // and carries the rest. With M600 76.00 and M610 50.00, the used field is 50.00 and
            // the remainder is 26.00.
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
            // One line per base code collected above, in query order 01, 02, 04, 12. Base, taxable
            // base and total all repeat the same value.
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
            // The third field is the amount still due after the credit. With M610 100.00 and M600
            // 76.00 that is 24.00.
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
                // Positive here, for example 24.00.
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
                // Equal to VALOR_COFINS_M610 - VALOR_COFINS_M600, so it is zero or negative in
                // this branch. With M600 76.00 and M610 50.00 it is -26.00.
                SALDO_DESCONTAR_COFINS = -(VALOR_COFINS_M600 - VALOR_COFINS_M610);
            }
            bw.newLine();
            COUNT_M990++; COUNT_9999++;// M600
            // Always written after M600, using the same rounded VALOR_COFINS_M610 and the last
            // rate read.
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

}
