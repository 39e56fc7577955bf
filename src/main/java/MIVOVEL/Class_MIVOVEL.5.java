package MIVOVEL;
import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JOptionPane;

public class Class_MIVOVEL {

    /**
     * This must be set before either method runs. A null connection throws NullPointerException,
     * which the catch clauses do not handle.
     */
    private static Connection conn = null;

    /**
     * Each C170 line written adds one to all three counters. C990 and 9999 start at 1, not 0.
     * These methods only ever add to the counters and totals below, so they accumulate across
     * every call.
     */
    private static Integer COUNT_C170 = 0;
    private static Integer COUNT_C990 = 1;
    private static Integer COUNT_9999 = 1;

    private static Double BASE_CALCULO_COFINS_01 = 0.0;
    private static Double BASE_CALCULO_COFINS_04 = 0.0;
    private static Double BASE_CALCULO_COFINS_05 = 0.0;
    private static Double BASE_CALCULO_COFINS_06 = 0.0;
    private static Double BASE_CALCULO_COFINS_07 = 0.0;
    private static Double BASE_CALCULO_COFINS_08 = 0.0;
    private static Double BASE_CALCULO_COFINS_09 = 0.0;

    private static Double TOTAL_COFINS_01 = 0.0;
    private static Double TOTAL_COFINS_04 = 0.0;
    private static Double TOTAL_COFINS_05 = 0.0;
    private static Double TOTAL_COFINS_06 = 0.0;
    private static Double TOTAL_COFINS_07 = 0.0;
    private static Double TOTAL_COFINS_08 = 0.0;
    private static Double TOTAL_COFINS_09 = 0.0;

    private static Double BASE_CALCULO_PIS_01 = 0.0;
    private static Double BASE_CALCULO_PIS_04 = 0.0;
    private static Double BASE_CALCULO_PIS_05 = 0.0;
    private static Double BASE_CALCULO_PIS_06 = 0.0;
    private static Double BASE_CALCULO_PIS_07 = 0.0;
    private static Double BASE_CALCULO_PIS_08 = 0.0;
    private static Double BASE_CALCULO_PIS_09 = 0.0;

    private static Double TOTAL_PIS_01 = 0.0;
    private static Double TOTAL_PIS_04 = 0.0;
    private static Double TOTAL_PIS_05 = 0.0;
    private static Double TOTAL_PIS_06 = 0.0;
    private static Double TOTAL_PIS_07 = 0.0;
    private static Double TOTAL_PIS_08 = 0.0;
    private static Double TOTAL_PIS_09 = 0.0;

    private static void Registro_C170_COMPRAS(BufferedWriter bw, Integer compra_id) {
        try {
            // The last argument, 1, is ResultSet.HOLD_CURSORS_OVER_COMMIT, so the cursor stays
            // open if a commit happens while reading.
            try (PreparedStatement Pstmt = conn.prepareStatement("select * from COMPRAS_PRODUTOS inner join COMPRAS on COMPRAS_PRODUTOS.COMPRA_ID = COMPRAS.COMPRA_ID inner join PRODUTOS on COMPRAS_PRODUTOS.COMPRA_ID_PRODUTO = PRODUTOS.PRODUTO_ID where COMPRAS.COMPRA_ID='" + compra_id + "'", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, 1)) {
                try (ResultSet rs = Pstmt.executeQuery()) {
                    // Item numbering restarts at 1 for each purchase.
                    Integer num = 1;
                    while (rs.next()) {
                        // fall back to the product id when the purchase item has no code
                        String codigo = rs.getString("COMPRA_PROD_CODIGO");
                        // A null code throws NullPointerException here instead of falling back,
                        // and that exception is not caught below.
                        if (codigo.trim().isEmpty()) {
                            codigo = rs.getString("PRODUTO_ID");
                        }
                        // The result is trimmed so the four-character CFOP comparisons below can
                        // match.
                        String cfop = GetDate("PRODUTOS_CFOP", "PRODUTO_CFOP_VALOR", "PRODUTO_CFOP_ID", rs.getString("COMPRA_PROD_CFOP")).trim();
                        // The item value adds ICMS ST, IPI and freight and subtracts the discount.
                        // For example, 100 + 5 + 10 + 2 - 3 = 114. The discount is still written
                        // in its own field as well.
                        Double valor = rs.getDouble("COMPRA_PROD_V_TOT") + rs.getDouble("COMPRA_PROD_VAL_ICMSST") + rs.getDouble("COMPRA_PROD_VAL_IPI") + rs.getDouble("COMPRA_PROD_VAL_FRETE") - rs.getDouble("COMPRA_PROD_VAL_DESCONTO");
                        String pis_mod = GetDate("PRODUTOS_MOD_PIS", "PRODUTO_MOD_PIS_VALOR", "PRODUTO_MOD_PIS_ID", rs.getString("COMPRA_PROD_MOD_PIS"));
                        Double pis_bc = rs.getDouble("COMPRA_PROD_BC_PIS");
                        Double pis_aliq = rs.getDouble("COMPRA_PROD_ALIQ_PIS");
                        // The rate is a percentage: a base of 200 at 1.65 gives 3.30.
                        Double pis_valor = pis_bc * pis_aliq / 100;
                        String cofins_mod = GetDate("PRODUTOS_MOD_COFINS", "PRODUTO_MOD_COFINS_VALOR", "PRODUTO_MOD_COFINS_ID", rs.getString("COMPRA_PROD_MOD_COFINS"));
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

                        bw.write("|C170|" + (num++) + "|" + codigo + "|" + rs.getString("COMPRA_PROD_DESCR").trim() + "|" + String.format("%.02f", rs.getDouble("COMPRA_PROD_QNT")) + "|" + rs.getString("COMPRA_PROD_UND") + "|" + String.format("%.02f", valor) + "|" + String.format("%.02f", rs.getDouble("COMPRA_PROD_VAL_DESCONTO")) + "|0|" + GetDate("PRODUTOS_CST", "PRODUTO_CST_VALOR", "PRODUTO_CST_ID", rs.getString("COMPRA_PROD_CST")) + "|" + cfop + "||" + String.format("%.02f", rs.getDouble("COMPRA_PROD_BC_ICMS")) + "|" + String.format("%.02f", rs.getDouble("COMPRA_PROD_ALIQ_ICMS")) + "|" + String.format("%.02f", rs.getDouble("COMPRA_PROD_VAL_ICMS")) + "|" + String.format("%.02f", rs.getDouble("COMPRA_PROD_BC_ICMSST")) + "|" + String.format("%.02f", rs.getDouble("COMPRA_PROD_ALIQ_ICMSST")) + "|" + String.format("%.02f", rs.getDouble("COMPRA_PROD_VAL_ICMSST")) + "|0|||" + String.format("%.02f", rs.getDouble("COMPRA_PROD_BC_IPI")) + "|" + String.format("%.02f", rs.getDouble("COMPRA_PROD_ALIQ_IPI")) + "|" + String.format("%.02f", rs.getDouble("COMPRA_PROD_VAL_IPI")) + "|" + pis_mod + "|" + String.format("%.02f", pis_bc) + "|" + String.format("%.02f", pis_aliq) + "|||" + String.format("%.02f", pis_valor) + "|" + cofins_mod + "|" + String.format("%.02f", cofins_bc) + "|" + String.format("%.02f", cofins_aliq) + "|||" + String.format("%.02f", cofins_valor) + "|1|");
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

    private static void Registro_C170_NFE(BufferedWriter bw, Integer nfe_id) {
        try {
            // Only notes whose status is 'Autorizada' return rows; any other note writes nothing.
            try (PreparedStatement Pstmt = conn.prepareStatement("select * from NFE_PRODUTOS inner join NFE_DADOS on NFE_PRODUTOS.NFE_ID = NFE_DADOS.NFE_DADOS_ID inner join NFE_STATUS on NFE_DADOS.NFE_DADOS_ID = NFE_STATUS.NFE_ID where NFE_DADOS.NFE_DADOS_ID='" + nfe_id + "' "
                    + "and NFE_STATUS_SITUACAO='Autorizada'")) {
                try ( ResultSet rs = Pstmt.executeQuery()) {
                    // Item numbering restarts at 1 for each note.
                    Integer num = 1;
                    while (rs.next()) {

                        String pis_mod = rs.getString("NFE_PROD_MOD_PIS");
                        // The PIS and COFINS bases are both the subtotal minus the discount. For
                        // example, 50 - 5 = 45, which at 7.6 gives 3.42.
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
                            // Only the exact codes 01 and 50 are swapped; any other code passes
                            // through unchanged. PIS and COFINS are set together so they stay
                            // equal.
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
                            // Items with a COFINS rate of zero or less are not totalled, not
                            // written and not counted. num is not advanced for them either, so the
                            // written lines stay numbered 1, 2, 3 without gaps.
                            switch (cofins_mod) {
                                case "04":
                                    // String.format uses the default locale, so under a
                                    // comma-decimal locale the text reads "10,46". Replacing the
                                    // comma lets parseDouble read it. Each item is rounded to two
                                    // places before it is added, so the totals match the sum of
                                    // the printed values (10.456 adds 10.46). The base gets
                                    // subtotal minus discount; the total gets the gross subtotal.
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
                                // Every code other than 04 to 09 is totalled under 01, including
                                // 50 and 99.
                                default:
                                    BASE_CALCULO_COFINS_01 += Double.parseDouble(String.format("%.02f", cofins_bc).replace(",", "."));
                                    TOTAL_COFINS_01 += Double.parseDouble(String.format("%.02f", rs.getDouble("NFE_PROD_SUB_TOTAL")).replace(",", "."));
                                    break;
                            }

                            // pis_mod already equals cofins_mod at this point, so both switches
                            // always pick the same bucket.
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

                            // The IPI base repeats the subtotal, and the IPI rate and value are
                            // the fixed text 0,00. The other numbers follow the default locale
                            // through String.format.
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

}
