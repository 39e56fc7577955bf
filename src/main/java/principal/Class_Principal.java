/*
 * Sets the Brazilian locale, then picks a job from the first argument together with an exact
 * argument count. Form jobs open their window on the Swing event thread. Report jobs print a
 * result and exit with a status. Any other input prints the usage text and exits with 2.
 */
package principal;

import MIVOVEL.Class_MIVOVEL;
import VALVOLIN.Class_VL_SLD_CREDOR_ANT;
import VALVOLIN.Class_VL_SLD_CREDOR_ANT_ST;
import briretix.Interface_Editar_Fatura_BrireTix;
import briretix.Interface_Lancar_Fatura_BrireTix;

import java.awt.EventQueue;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Starts the program: the first argument names the job, the others are its values.
 */
public class Class_Principal {

    /**
     * A malformed date makes df.parse throw a ParseException, which propagates out of main. A
     * non-numeric id or balance throws NumberFormatException.
     */
    public static void main(String[] args) throws ParseException {
        // The record writers and the forms expect the Brazilian decimal comma.
        Locale.setDefault(new Locale("pt", "BR"));
        // This format is shared by every date argument, such as "31/01/2026".
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String comando = args.length > 0 ? args[0] : "";

        if (comando.equals("lancar-fatura") && args.length == 1) {
            EventQueue.invokeLater(() -> new Interface_Lancar_Fatura_BrireTix().setVisible(true));
        } else if (comando.equals("editar-fatura") && args.length == 2) {
            // Parsed before invokeLater, so a bad id fails on the main thread before any window is
            // created.
            Integer id = Integer.valueOf(args[1]);
            EventQueue.invokeLater(() -> new Interface_Editar_Fatura_BrireTix(id).setVisible(true));
        } else if (comando.equals("efd-contribuicoes") && args.length == 12) {
            // Balances are typed in Brazilian form. "1.300,00" loses its dots to become "1300,00",
            // then the comma becomes a point, giving "1300.00", which parses to 1300.0.
            boolean gerado = Class_MIVOVEL.Sped(df.parse(args[1]), df.parse(args[2]), args[3], args[4], args[5], args[6], args[7], args[8], args[9],
                    Double.parseDouble(args[10].replace(".", "").replace(",", ".")), Double.parseDouble(args[11].replace(".", "").replace(",", ".")));
            System.out.println(gerado ? "Arquivo EFD-CONTRIBUICOES.txt gerado." : "Arquivo EFD-CONTRIBUICOES.txt não foi gerado.");
            // The exit status tells a caller whether the file was written: 0 if it was, 1 if not.
            System.exit(gerado ? 0 : 1);
        } else if (comando.equals("saldo-credor") && args.length == 2) {
            // Under the pt-BR default, "%.02f" prints 126.0 as "126,00".
            System.out.println(String.format("%.02f", Class_VL_SLD_CREDOR_ANT.VL_SLD_CREDOR_ANT(df.parse(args[1]))));
            System.exit(0);
        } else if (comando.equals("saldo-credor-st") && args.length == 3) {
            System.out.println(String.format("%.02f", Class_VL_SLD_CREDOR_ANT_ST.VL_SLD_CREDOR_ANT_ST(df.parse(args[1]), args[2])));
            System.exit(0);
        } else {
            System.out.println("Uso: java -jar target/sped.jar COMANDO ...");
            System.out.println("  lancar-fatura");
            System.out.println("  editar-fatura ID");
            System.out.println("  efd-contribuicoes DATA_INICIAL DATA_FINAL IND_ATIV COD_INC_TRIB IND_APRO_CRED COD_TIPO_CONT IND_REG_CUM COD_DEBITO_PIS COD_DEBITO_COFINS SALDO_ANTERIOR_PIS SALDO_ANTERIOR_COFINS");
            System.out.println("  saldo-credor DATA");
            System.out.println("  saldo-credor-st DATA UF");
            System.out.println("Datas como dd/MM/yyyy e saldos como 150,00.");
            // Status 2 marks a wrong command or argument count, apart from the 1 used for a failed
            // generation.
            System.exit(2);
        }
    }
}
