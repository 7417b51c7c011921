/*
 * Draws a summary header (title, subtitle and total) on a secondary display, followed by a
 * scrolling three-column table of consumed items. mostrar stores the values and redraws. The views
 * only exist after onCreate, so values sent before the dialog is shown are kept and drawn at the
 * end of onCreate. Every redraw clears the rows and rebuilds them from the stored list.
 */
package com.example.pretouch_futurista.telacliente;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tela do cliente vendo o que foi consumido: nome do produto, quantidade e
 * total da linha.
 */
class ConsumidosPresentation extends Presentation {

    private static final int COR_FUNDO = Color.rgb(8, 8, 10);
    private static final int COR_SUAVE = Color.rgb(190, 190, 190);
    private static final int COR_TOTAL = Color.rgb(255, 211, 77);
    private static final int COR_LINHA_PAR = Color.rgb(22, 22, 24);
    private static final int COR_LINHA_IMPAR = Color.rgb(12, 12, 14);

    /**
     * Never null: mostrar replaces null arguments with empty strings and an empty list, and
     * desenhar relies on that.
     */
    private String titulo = "";
    private String subtitulo = "";
    private String total = "";
    private List<Map<String, String>> linhas = new ArrayList<>();

    /**
     * Created in onCreate; desenhar checks whether linhasView is null to tell that the layout does
     * not exist yet.
     */
    private TextView tituloView;
    private TextView subtituloView;
    private TextView totalView;
    private LinearLayout linhasView;

    ConsumidosPresentation(Context context, Display display) {
        super(context, display);
    }

    void mostrar(
            String titulo,
            String subtitulo,
            String total,
            List<Map<String, String>> linhas
    ) {
        this.titulo = titulo == null ? "" : titulo;
        this.subtitulo = subtitulo == null ? "" : subtitulo;
        this.total = total == null ? "" : total;
        // The list is stored as given and read again on every later redraw.
        this.linhas = linhas == null ? new ArrayList<>() : linhas;
        desenhar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout raiz = new LinearLayout(getContext());
        raiz.setOrientation(LinearLayout.VERTICAL);
        raiz.setBackgroundColor(COR_FUNDO);
        raiz.setPadding(dp(24), dp(18), dp(24), dp(18));

        tituloView = texto(30, Color.WHITE, true);
        subtituloView = texto(18, COR_SUAVE, false);
        totalView = texto(28, COR_TOTAL, true);

        LinearLayout topo = new LinearLayout(getContext());
        topo.setOrientation(LinearLayout.VERTICAL);
        topo.addView(tituloView);
        topo.addView(subtituloView);

        LinearLayout resumo = new LinearLayout(getContext());
        resumo.setGravity(Gravity.CENTER_VERTICAL);
        // Weight 1 on a zero-width column lets the title block take the space left over after the
        // total text.
        resumo.addView(topo, coluna(1));
        resumo.addView(totalView);
        raiz.addView(resumo);

        LinearLayout cabecalho = linhaDeTabela("Produto", "Qtd", "Total", 18, COR_SUAVE, true);
        cabecalho.setPadding(0, dp(20), 0, dp(8));
        raiz.addView(cabecalho);

        ScrollView scroll = new ScrollView(getContext());
        linhasView = new LinearLayout(getContext());
        linhasView.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(linhasView);
        // Height 0 with weight 1 makes the scroll area fill the vertical space left below the
        // header, so a long list scrolls instead of pushing the layout off screen.
        raiz.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1f
        ));

        setContentView(raiz);
        desenhar();
    }

    private void desenhar() {
        // Reached from mostrar before onCreate has run; the values are already stored, and
        // onCreate draws them.
        if (linhasView == null) return;

        tituloView.setText(titulo);
        subtituloView.setText(subtitulo);
        totalView.setText(total);
        linhasView.removeAllViews();

        // An empty list shows a centred placeholder 180 dp tall instead of an empty table.
        if (linhas.isEmpty()) {
            TextView vazio = texto(24, Color.rgb(220, 220, 220), false);
            vazio.setText("Nenhum item consumido");
            vazio.setGravity(Gravity.CENTER);
            linhasView.addView(vazio, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dp(180)
            ));
            return;
        }

        for (int i = 0; i < linhas.size(); i++) {
            Map<String, String> linha = linhas.get(i);
            LinearLayout item = linhaDeTabela(
                    linha.get("descricao"),
                    linha.get("quantidade"),
                    linha.get("total"),
                    22,
                    Color.WHITE,
                    false
            );
            item.setPadding(dp(10), dp(8), dp(10), dp(8));
            // Rows alternate by index: i = 0 gets COR_LINHA_PAR, i = 1 gets COR_LINHA_IMPAR, and
            // so on.
            item.setBackgroundColor(i % 2 == 0 ? COR_LINHA_PAR : COR_LINHA_IMPAR);
            linhasView.addView(item);
        }
    }

    private LinearLayout linhaDeTabela(
            String descricao,
            String quantidade,
            String total,
            int tamanhoTexto,
            int cor,
            boolean negrito
    ) {
        LinearLayout linha = new LinearLayout(getContext());
        linha.setGravity(Gravity.CENTER_VERTICAL);

        TextView descricaoView = texto(tamanhoTexto, cor, negrito);
        // Only the description wraps onto several lines; texto makes the other columns single-line
        // and cuts them with an ellipsis.
        descricaoView.setSingleLine(false);
        descricaoView.setEllipsize(null);

        // Weights 3, 1 and 1 on zero-width columns split the row width 3/5, 1/5 and 1/5, so the
        // header and item rows line up.
        linha.addView(comTexto(descricaoView, descricao), coluna(3));
        linha.addView(comTexto(texto(tamanhoTexto, cor, negrito), quantidade), coluna(1));
        // The total column is always bold, whatever negrito says.
        linha.addView(comTexto(texto(tamanhoTexto, cor, true), total), coluna(1));
        return linha;
    }

    private TextView texto(int tamanhoSp, int cor, boolean negrito) {
        TextView view = new TextView(getContext());
        view.setTextSize(tamanhoSp);
        view.setTextColor(cor);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        if (negrito) view.setTypeface(null, Typeface.BOLD);
        return view;
    }

    private static TextView comTexto(TextView view, String texto) {
        // A missing map value shows as an empty cell.
        view.setText(texto == null ? "" : texto);
        return view;
    }

    private static LinearLayout.LayoutParams coluna(int peso) {
        return new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                peso
        );
    }

    private int dp(int valor) {
        // Scales by display density and truncates toward zero; for example, 10 dp at density 1.75
        // gives 17.5, stored as 17 px.
        return (int) (valor * getContext().getResources().getDisplayMetrics().density);
    }
}
