/*
 * Builds a Swing form whose labels and inputs sit side by side in two one-column grids. Pressing
 * Salvar calls the overridable Salvar method and closes the window only when that method returns
 * true. The input components are public static, so each new window re-points them at its own
 * components, and code reading them afterwards sees only the most recently built window.
 * Subclasses reuse this constructor and change only what the save does.
 */
package briretix;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Form where an energy bill is typed. Class_Faturas_BrireTix.Insert_Fatura reads its static
 * fields; the edit form extends it and shares the same fields and layout.
 */
public class Interface_Lancar_Fatura_BrireTix extends JFrame {

    /**
     * PIS/COFINS CST codes that a purchase of energy can carry. The save keeps the first two
     * characters of the chosen item.
     */
    private static final String[] CST = {
        "50 - Crédito - Receita Tributada MI",
        "51 - Crédito - Receita Não Tributada MI",
        "52 - Crédito - Receita de Exportação",
        "53 - Crédito - Rec. Tributadas e Não Tributadas MI",
        "54 - Crédito - Rec. Tributadas MI e Exportação",
        "55 - Crédito - Rec. Não Tributadas MI e Exportação",
        "56 - Crédito - Rec. Trib. e Não Trib. MI e Exportação",
        "60 - Crédito Presumido - Receita Tributada MI",
        "61 - Crédito Presumido - Receita Não Tributada MI",
        "62 - Crédito Presumido - Receita de Exportação",
        "63 - Crédito Presumido - Rec. Tributadas e Não Tributadas MI",
        "64 - Crédito Presumido - Rec. Tributadas MI e Exportação",
        "65 - Crédito Presumido - Rec. Não Tributadas MI e Exportação",
        "66 - Crédito Presumido - Rec. Trib. e Não Trib. MI e Exportação",
        "70 - Aquisição sem Direito a Crédito",
        "71 - Aquisição com Isenção",
        "72 - Aquisição com Suspensão",
        "73 - Aquisição a Alíquota Zero",
        "74 - Aquisição sem Incidência",
        "75 - Aquisição por Substituição Tributária",
        "98 - Outras Operações de Entrada",
        "99 - Outras Operações"};

    /**
     * Static, so it is shared by all instances and stays null until the first form is constructed.
     */
    public static JTextField txt_fornecedor_id;
    public static JTextField txt_serie;
    public static JTextField txt_sub_serie;
    public static JTextField txt_numero_documento;
    public static JDateChooser txt_data_documento;
    public static JDateChooser txt_data_entrada;
    public static JTextField txt_valor_documento;
    public static JTextField txt_valor_icms;
    /**
     * Filled from CST, so every item starts with a two-digit code followed by " - ", the prefix
     * that the edit form matches on.
     */
    public static JComboBox<String> txt_mod_cofins;
    public static JTextField txt_codigo_bc_cofins;
    public static JTextField txt_bc_cofins;
    public static JTextField txt_aliquota_cofins;
    public static JTextField txt_valor_cofins;
    public static JComboBox<String> txt_mod_pis;
    public static JTextField txt_codigo_bc_pis;
    public static JTextField txt_bc_pis;
    public static JTextField txt_aliquota_pis;
    public static JTextField txt_valor_pis;
    public static JButton btn_salvar;

    public Interface_Lancar_Fatura_BrireTix() {
        setTitle("Fatura de Energia Elétrica");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Every constructor call replaces all the static components, so a window opened earlier
        // keeps showing its old fields while these references point to the new ones.
        txt_fornecedor_id = new JTextField(10);
        txt_serie = new JTextField();
        txt_sub_serie = new JTextField();
        txt_numero_documento = new JTextField();
        // Starts with no date and displays dates as dd/MM/yyyy.
        txt_data_documento = new JDateChooser(null, "dd/MM/yyyy");
        txt_data_entrada = new JDateChooser(null, "dd/MM/yyyy");
        txt_valor_documento = new JTextField();
        txt_valor_icms = new JTextField();
        // Both combos take the same array but each builds its own model, so choosing a PIS code
        // does not change COFINS. Each starts on the first item, "50".
        txt_mod_cofins = new JComboBox<>(CST);
        txt_codigo_bc_cofins = new JTextField();
        txt_bc_cofins = new JTextField();
        txt_aliquota_cofins = new JTextField();
        txt_valor_cofins = new JTextField();
        txt_mod_pis = new JComboBox<>(CST);
        txt_codigo_bc_pis = new JTextField();
        txt_bc_pis = new JTextField();
        txt_aliquota_pis = new JTextField();
        txt_valor_pis = new JTextField();
        btn_salvar = new JButton("Salvar");

        // Zero rows and one column lets the grid grow one row per component. The two panels get
        // one entry per row in the same order, so label i lines up with component i.
        JPanel rotulos_painel = new JPanel(new GridLayout(0, 1, 5, 5));
        JPanel campos = new JPanel(new GridLayout(0, 1, 5, 5));
        // This array and componentes must keep the same length and order. The loop runs over
        // rotulos.length, so a missing component throws ArrayIndexOutOfBoundsException, and a
        // reordered one sits beside the wrong label.
        String[] rotulos = {"Fornecedor (código)", "Série", "Subsérie", "Número do documento",
            "Data do documento", "Data de entrada", "Valor do documento", "Valor do ICMS",
            "CST COFINS", "Código da BC COFINS", "BC COFINS", "Alíquota COFINS", "Valor COFINS",
            "CST PIS", "Código da BC PIS", "BC PIS", "Alíquota PIS", "Valor PIS"};
        JComponent[] componentes = {txt_fornecedor_id, txt_serie, txt_sub_serie, txt_numero_documento,
            txt_data_documento, txt_data_entrada, txt_valor_documento, txt_valor_icms,
            txt_mod_cofins, txt_codigo_bc_cofins, txt_bc_cofins, txt_aliquota_cofins, txt_valor_cofins,
            txt_mod_pis, txt_codigo_bc_pis, txt_bc_pis, txt_aliquota_pis, txt_valor_pis};
        for (int i = 0; i < rotulos.length; i++) {
            rotulos_painel.add(new JLabel(rotulos[i]));
            campos.add(componentes[i]);
        }

        // Salvar is called virtually, so in the edit form this click updates the stored row
        // instead of inserting a new one.
        btn_salvar.addActionListener(e -> {
            // On false the save has already shown its error, and what was typed stays.
            if (Salvar()) {
                JOptionPane.showMessageDialog(this, "Fatura salva com sucesso!");
                dispose();
            }
        });

        // The labels go on the left, the fields in the centre, and the button along the bottom.
        getContentPane().add(rotulos_painel, BorderLayout.WEST);
        getContentPane().add(campos, BorderLayout.CENTER);
        getContentPane().add(btn_salvar, BorderLayout.SOUTH);
        // pack must follow the adds so the window is sized to the components' preferred sizes, and
        // setLocationRelativeTo(null) then centres it on the screen.
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * The default save inserts a new bill. A true result is the only thing that lets the button
     * listener close the window.
     */
    protected boolean Salvar() {
        return Class_Faturas_BrireTix.Insert_Fatura();
    }
}
