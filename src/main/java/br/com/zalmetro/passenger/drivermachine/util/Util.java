/*
 * Static helpers shared across the passenger app: validation and input masks for plates, CPF
 * numbers, phones, money and dates; date, number, distance and currency formatting; dialogs built
 * on one custom layout; map marker bitmaps, great-circle distance and position checks;
 * notifications; settings read from the raw url properties resource; and small helpers for files
 * in the cache directory. Most methods keep no state. The url and appKey fields are filled on
 * first use and cleared by limparDadosAmbientes, toast keeps the last toast so the next one can
 * cancel it, and cacheDir is captured by the first criarLogCorrida call. Dialog overloads narrow
 * down to showTxmAlertDialog or the nine-argument showMessage, which inflate R.layout.txm_dialog
 * and run their button actions after the system short-animation delay.
 */
package br.com.zalmetro.passenger.drivermachine.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.format.Time;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import br.com.zalmetro.passenger.drivermachine.MapControllerActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.gps.GPSDataObj;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.TipoBandeiraEnum;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Util {

  public static final String AUTOCOMPLETE_CALLING = "br.com.zalmetro.passenger.drivermachine.autocomplete";

  public static final String TAG = "(TXM)";
  public static final String SEPARADOR = "#";
  public static final long IDLE_TIME = 900000;
  public static final String PERMISSION_DENIED_BY_USER = "PERMISSION_DENIED_BY_USER";
  public static final int PERMISSION_REQUEST_PHONE = 2508;
  public static final int PERMISSION_REQUEST_ACCESS_LOCATION = 1508;
  public static final boolean DEBUG = false;
  public static final int GENERIC_PUSH_NOTIFICATION_ID = 1;
  public static int NOVA_MENSAGEM_NOTIFICATION_ID = 2;
  public static final String STATUS_CHANNEL_ID = "MCH_SOLICITACAO_STATUS_CHANNEL_ID";
  public static final String VALOR_SOLICITACAO_PROGRAMADA_CHANNEL_ID = "MCH_VALOR_SOLICITACAO_PROGRAMADA_CHANNEL_ID";
  public static int CASHBACK_NOTIFICATION_ID = 3;
  public static final String NOTIFICATION_CHANNEL_ID = "MCH_NOTIFICATION_CHANNEL_ID";
  public static final String NOTIFICATION_CHANNEL_ID_DEPRECATED = "TXM_NOTIFICATION_CHANNEL_ID";
  public static final String SHARED_PREFS = "SHARED_PREFS";
  public static final String SHARED_PREFS_ROTAS = "SHARED_PREFS_ROTAS";
  public static final String INTENT_NOTIF = "br.com.zalmetro.drivermachine.notification";
  public static final String INTENT_PUSH = "br.com.zalmetro.drivermachine.message_chat_push";
  public static final String INTENT_PARAM = "br.com.zalmetro.passenger.drivermachine";
  public static final int RAIO_ARREDORES = 200;
  public static final int RAIO_FAVORITOS = 400;
  public static final int RAIO_FAVORITOS_DESTINO = 100;
  /**
   * Matches any character that is neither a digit nor a dot, or a dot itself, so replacing every
   * match with an empty string leaves only the digits.
   */
  public static final String REGEX_INPUT_NUMERICO = "[^\\d.]|\\.";
  public static final float DISTANCIA_MAXIMA_NOVO_ENDERECO = 2.0f;
  public static final float CONTRASTE_MINIMO_CORES_ADJACENTES = 1.75F;

  /**
   * Filled lazily by getAppKey from the properties resource or an environment override, and set
   * back to null by limparDadosAmbientes so the next call reads configuration again.
   */
  private static String appKey;
  /**
   * Same lifecycle as appKey: loaded once by getURL and reset by limparDadosAmbientes.
   */
  private static String url;

  /**
   * Earth's radius in miles; calcularDistanciaMetrosByLongLat multiplies the result by 1609 meters
   * per mile to return meters.
   */
  private static final double EARTH_RADIUS = 3958.75;
  /**
   * The last toast shown by showToast, kept so it can be cancelled before the next one replaces
   * it.
   */
  private static Toast toast;
  /**
   * Captured on the first criarLogCorrida call that has a context; later calls reuse it even when
   * their context is null.
   */
  private static File cacheDir;

  public static void log(String logMessage) {
    CrashUtil.log(logMessage);
  }

  /**
   * Completes a partly typed plate from the template "ABC1234", taking the template's tail from
   * the input's length on: "XY" becomes "XY" + "C1234" = "XYC1234". Null counts as "", and input
   * of seven or more characters comes back unchanged and without being uppercased.
   */
  public static String preencherRestantePlaca(String placa) {
    if (placa == null) {
      placa = "";
    }
    if (placa.length() >= 7) {
      return placa;
    }
    return placa.toUpperCase() + "ABC1234".substring(placa.length());
  }

  /**
   * Whole-string match of three uppercase ASCII letters followed by four digits, so lowercase
   * letters or a hyphen make it fail.
   */
  public static boolean validarPlaca(String placa) {
    if (ehVazio(placa)) {
      return false;
    }
    return placa.matches("([A-Z]){3}([0-9]){4}");
  }

  /**
   * Non-digits are stripped only when the text contains a dot; any other input must already be
   * exactly eleven characters long.
   */
  public static boolean validarCpf(Context ctx, String cpf) {
    if (ehVazio(cpf)) {
      return false;
    }
    if (cpf.contains(".")) {
      cpf = cpf.trim();
      cpf = cpf.replaceAll("[^0-9]", "");
    }
    if (cpf.length() != 11) {
      return false;
    }

    // When configuration turns CPF checking off, any eleven-character value is accepted without
    // computing check digits.
    if (!getValidarCpf(ctx)) {
      return true;
    }

    int soma;
    int dig;
    String cpf_aux = cpf.substring(0, 9);
    // Numbers made of one repeated digit satisfy the check-digit arithmetic, so they are rejected
    // by listing them.
    if (cpf.equals("00000000000")
        || cpf.equals("11111111111")
        || cpf.equals("22222222222")
        || cpf.equals("33333333333")
        || cpf.equals("44444444444")
        || cpf.equals("55555555555")
        || cpf.equals("66666666666")
        || cpf.equals("77777777777")
        || cpf.equals("88888888888")
        || cpf.equals("99999999999")
    ) {
      return false;
    }
    // Two passes compute the check digits: the first weighs the nine base digits 10 down to 2, the
    // second weighs those plus the new digit 11 down to 2; a remainder mod 11 of 0 or 1 gives
    // digit 0, otherwise 11 minus the remainder. For 111444777 the first sum is 162, 162 % 11 = 8,
    // digit 3; the second sum is 204, 204 % 11 = 6, digit 5, so only 11144477735 matches.
    for (int j = 0; j < 2; j++) {
      soma = 0;
      for (int i = 0; i < cpf_aux.length(); i++) {
        soma += Integer.parseInt(String.valueOf(cpf_aux.charAt(i))) * (cpf_aux.length() + 1 - i);
      }
      dig = soma % 11;
      if ((dig == 0) || (dig == 1)) {
        cpf_aux += String.valueOf(0);
      } else {
        cpf_aux += String.valueOf(11 - dig);
      }
    }
    return cpf_aux.equals(cpf);
  }

  /**
   * Reformats the field into the ###.###.###-## mask from the digits in its current text: groups 0
   * to 2 take three digits each with dots between, group 3 adds "-" and digits up to the eleventh.
   * "1234567" becomes "123.456.7"; digits past eleven are dropped.
   */
  public static void formatarEditTextCpf(CharSequence s, int start, int before, int count, EditText etCpf, Context ctx) {
    if (s.toString().length() > 0) {
      etCpf.setTypeface(Util.getCustomFontSourceSansProBold(ctx));
    } else {
      etCpf.setTypeface(Util.getCustomFontMedium(ctx));
    }
    String cpfPadrao = etCpf.getText().toString();
    String cpf = cpfPadrao.trim();
    String nCpf = "";
    cpf = cpf.replaceAll("[^0-9]", "");
    boolean pontoPosicionado = true;
    for (int i = 0; i < 4; i++) {
      if (cpf.length() > i * 3) {
        if (i < 3) {
          if (i > 0) {
            nCpf += ".";
          }
          nCpf += cpf.substring(i * 3, Math.min((i + 1) * 3, cpf.length()));
        } else {
          nCpf += "-";
          nCpf += cpf.substring(i * 3, Math.min(11, cpf.length()));
        }
      } else {
        break;
      }
    }

    // The text is replaced only when the mask differs, so running again on already formatted text
    // changes nothing.
    if (!cpfPadrao.equals(nCpf)) {
      etCpf.setText(nCpf.trim());
      // pontoPosicionado adds one to the cursor for a separator that was just inserted; it is
      // cleared when the new text's last dot and hyphen sit where the old text's first ones were,
      // meaning no separator was added. Typing the fourth digit turns "1234" into "123.4" and puts
      // the cursor at 3 - 0 + 1 + 1 = 5, capped at the new length.
      if (cpfPadrao.indexOf('.') == nCpf.lastIndexOf('.') && cpfPadrao.indexOf('-') == nCpf.lastIndexOf('-')) {
        pontoPosicionado = false;
      }
      etCpf.setSelection(Math.min(start - before + count + (pontoPosicionado ? 1 : 0), nCpf.length()));
    }
  }

  /**
   * Writes each byte as two lowercase hex digits; the nibble masks rebuild a value in 0..255 so
   * negative bytes do not sign-extend: byte -1 gives "ff", byte 5 gives "05".
   */
  public static String bytesToString(byte[] data) {
    int n, i;
    int hex;
    StringBuilder buf = new StringBuilder();
    n = data.length;
    for (i = 0; i < n; i++) {
      hex = (data[i] >> 4) & 0x0f;
      hex = hex << 4;
      hex += data[i] & 0x0f;
      // Leading zero when the high nibble is zero
      if (hex < 0x10) {
        buf.append('0');
      }
      buf.append(Integer.toHexString(hex));
    }
    return buf.toString();
  }

  /**
   * Reverse of bytesToString, two hex characters per byte: "0aff" gives {10, -1}. The input must
   * have even length, since an odd length makes the last substring run past the end and throw
   * StringIndexOutOfBoundsException.
   */
  public static byte[] stringToBytes(String value) {
    int i;
    int x;
    int n;
    byte[] ret;

    n = value.length() / 2;
    ret = new byte[n];

    i = 0;
    x = 0;
    while (i < value.length()) {
      ret[x] = (byte) (Integer.parseInt(value.substring(i, i + 2), 16));
      i += 2;
      x++;
    }

    return ret;
  }

  /**
   * Returns null for empty or "null" text without logging; text that fails to parse is reported
   * through CrashUtil and also yields null.
   */
  public static Float stringToFloat(String floatStr) {
    if (ehVazio(floatStr)) {
      return null;
    }
    Float f = null;
    try {
      f = Float.parseFloat(floatStr);
    } catch (NumberFormatException e) {
      CrashUtil.logException(new Exception("Erro ao converter string para float: " + floatStr));
    }
    return f;
  }

  public static String md5(String s) {
    return gerarHash(s, "MD5");
  }

  public static String sha1(String s) {
    return gerarHash(s, "SHA-1");
  }

  public static String sha256(String s) {
    return gerarHash(s, "SHA-256");
  }

  /**
   * Hashes the string's bytes in the platform default charset and returns the digest as lowercase
   * hex from bytesToString; null if the platform has no such algorithm.
   */
  private static String gerarHash(String s, String algoritmo) {
    try {
      MessageDigest digest = MessageDigest.getInstance(algoritmo);
      digest.update(s.getBytes());
      byte[] hash = digest.digest();
      return bytesToString(hash);
    } catch (NoSuchAlgorithmException e) {
      // Bizarro, temos que gerar a exception ou não?
      return null;
    }
  }

  /**
   * Whitespace-only text and the word "null" in any case count as empty; " null " with surrounding
   * spaces does not, because the "null" test uses the untrimmed text.
   */
  public static boolean ehVazio(String texto) {
    return (texto == null || "".equals(texto.trim()) || "null".equalsIgnoreCase(texto));
  }

  public static <T> boolean ehVazio(T[] lista) {
    return (lista == null || lista.length == 0);
  }

  public static <T> boolean ehVazio(List<T> lista) {
    return (lista == null || lista.size() == 0);
  }

  public static <T, V> boolean ehVazio(HashMap<T, V> map) {
    return (map == null || map.size() == 0);
  }

  /**
   * A '.' or ',' is allowed only before any separator has been seen (divisor still above 100 from
   * its start of 999) or exactly three digits after the previous one (divisor at 0); each
   * separator resets divisor to 3. "1.234,56" passes, and the two trailing digits are fine because
   * nothing checks the end. "12,3,45" fails at the second comma with divisor 2. Empty text fails
   * because parsing "" throws.
   */
  public static boolean ehDinheiroValido(String valor) {
    if (valor == null) {
      return false;
    }
    try {
      StringBuilder sb = new StringBuilder();
      valor = valor.trim();
      int divisor = 999;
      for (int i = 0; i < valor.length(); i++) {
        char charAt = valor.charAt(i);
        if (charAt == '.' || charAt == ',') {
          if (!(divisor == 0 || divisor > 100)) {
            return false;
          }
          divisor = 3;
          continue;
        }
        divisor--;

        if (charAt < '0' || charAt > '9') {
          return false;
        }

        sb.append(valor.charAt(i));
      }
      Double.parseDouble(sb.toString());
    } catch (NumberFormatException e) {
      return false;
    }

    return true;
  }

  /**
   * Parses as long, so a leading minus sign is accepted while decimals, spaces and empty text are
   * not.
   */
  public static boolean ehNumeroValido(String text) {
    if (text == null) {
      return false;
    }
    try {
      Long.parseLong(text);
    } catch (NumberFormatException e) {
      return false;
    }
    return true;
  }

  /**
   * NFD splits each accented letter into its base letter plus combining marks, and the regex
   * removes the marks, so "ação" becomes "acao".
   */
  public static String removerAcentos(String s) {
    return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{InCOMBINING_DIACRITICAL_MARKS}+", "");
  }

  /**
   * Formats epoch milliseconds in the device's default time zone.
   */
  public static String getStrData(long data) {
    SimpleDateFormat dateformat = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
    dateformat.applyPattern("dd/MM/yyyy");
    String datestring = dateformat.format(data);

    return datestring;
  }

  public static String getSimNao(boolean sim) {
    return (sim ? "SIM" : "NAO");
  }

  /**
   * Null, zero and negative values give false.
   */
  public static Boolean getBooleanFromInt(Integer integer) {
    return (integer != null && integer > 0 ? true : false);
  }

  /**
   * Adds the fill character until size is reached and never truncates, so longer input is returned
   * as is: padLeft(7, 3, '0') gives "007".
   */
  private static String pad(String str, int size, char c, boolean paddingLeft) {
    StringBuffer padded = new StringBuffer(str);
    while (padded.length() < size) {
      if (paddingLeft) {
        padded.insert(0, c);
      } else {
        padded.append(c);
      }
    }
    return padded.toString();
  }

  public static String padLeft(String texto, int qtdeCaracteres, char caracPreencher) {
    return pad(texto, qtdeCaracteres, caracPreencher, true);
  }

  public static String padRight(String texto, int qtdeCaracteres, char caracPreencher) {
    return pad(texto, qtdeCaracteres, caracPreencher, false);
  }

  public static String padLeft(int valor, int qtdeCaracteres, char caracPreencher) {
    return padLeft(String.valueOf(valor), qtdeCaracteres, caracPreencher);
  }

  public static String padRight(int valor, int qtdeCaracteres, char caracPreencher) {
    return padRight(String.valueOf(valor), qtdeCaracteres, caracPreencher);
  }

  /**
   * Uses the strftime-style patterns of android.text.format.Time: two-digit year, and %k gives the
   * hour without a leading zero.
   */
  public static String getDataAtualFormatada() {
    String dateString;
    Time now = new Time(Time.getCurrentTimezone());
    now.setToNow();
    dateString = now.format("%d/%m/%y %k:%M:%S");
    return dateString;
  }

  public static String getStrDataHora(Date d) {
    if (d == null) {
      return null;
    }
    try {
      // getInstance is cast to SimpleDateFormat so applyPattern can replace the locale's default
      // pattern.
      SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getInstance();
      df.applyPattern("dd/MM/yyyy HH:mm:ss");
      return df.format(d);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * The localized template in R.string.dataHoraFormatada is filled with pattern fragments whose
   * apostrophes wrap the template's own words in SimpleDateFormat quotes; a template such as "%1$s
   * às %2$s" would become the pattern "dd/MM' às 'HH:mm". Formatting errors are logged and give
   * null.
   */
  public static String getDataHoraFormatada(Context ctx, Date d) {
    if (d == null) {
      return null;
    }
    String formatSb = String.format(ctx.getString(R.string.dataHoraFormatada), "dd/MM'", "'HH:mm");
    try {
      SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getInstance();
      df.applyPattern(formatSb);
      return df.format(d);
    } catch (Exception e) {
      CrashUtil.logException(e);
      return null;
    }
  }

  public static String getDataDiaMesAno(Context ctx, Date d) {
    if (d == null) {
      return null;
    }
    String formatSb = String.format(ctx.getString(R.string.dataDiaMesAno), "dd", "MM", "yyyy");
    try {
      SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getInstance();
      df.applyPattern(formatSb);
      return df.format(d);
    } catch (Exception e) {
      CrashUtil.logException(e);
      return null;
    }
  }

  public static String getDataSemanaDiaMesHora(Context ctx, Date d) {
    if (d == null) {
      return null;
    }
    // Same quoting as getDataHoraFormatada with weekday, day, abbreviated month and time; the
    // result then has its first character capitalized.
    String formatSb = String.format(ctx.getString(R.string.dataSemanaDiaMesHora), "E'", "'dd'", "'MMM'", "'HH:mm");
    try {
      SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getInstance();
      df.applyPattern(formatSb);
      String dts = df.format(d);
      return Util.getStringInicialMaiuscula(dts);
    } catch (Exception e) {
      CrashUtil.logException(e);
      return null;
    }
  }

  /**
   * Every fragment starts with a quote, so a template that opens with its first placeholder yields
   * a leading stray quote, which is removed: "%1$s de %2$s, %3$s" gives "'dd' de 'MMM', 'HH:mm"
   * and then "dd' de 'MMM', 'HH:mm".
   */
  public static String getDataDiaMesHora(Context ctx, Date d) {
    if (d == null) {
      return null;
    }
    String formatSb = String.format(ctx.getString(R.string.dataDiaMesHora), "'dd'", "'MMM'", "'HH:mm");
    if (formatSb.startsWith("'")) {
      formatSb = formatSb.substring(1);
    }
    try {
      SimpleDateFormat df = new SimpleDateFormat(formatSb);
      df.applyPattern(formatSb);
      String dts = df.format(d);
      return Util.getStringInicialMaiuscula(dts);
    } catch (Exception e) {
      CrashUtil.logException(e);
      return null;
    }
  }

  public static String getDataDiaMesExtensoHora(Context ctx, Date d) {
    if (d == null) {
      return null;
    }
    String formatSb = String.format(ctx.getString(R.string.dataDiaMesHora), "'dd'", "'MMMM'", "'HH:mm");
    if (formatSb.startsWith("'")) {
      formatSb = formatSb.substring(1);
    }
    try {
      SimpleDateFormat df = new SimpleDateFormat(formatSb);
      df.applyPattern(formatSb);
      // Lowercased before capitalizing, so a month name comes out in lowercase unless it is the
      // first character.
      String dts = df.format(d).toLowerCase();
      return Util.getStringInicialMaiuscula(dts);
    } catch (Exception e) {
      CrashUtil.logException(e);
      return null;
    }
  }

  public static String getDataDiaMesExtenso(Context ctx, Date d) {
    if (d == null) {
      return null;
    }
    // Day and full month name only, with the same leading-quote trim and lowercase-then-capitalize
    // steps as the other long-form formatters.
    String formatSb = String.format(ctx.getString(R.string.dataDiaMes), "'dd'", "'MMMM");
    if (formatSb.startsWith("'")) {
      formatSb = formatSb.substring(1);
    }
    try {
      SimpleDateFormat df = new SimpleDateFormat(formatSb);
      df.applyPattern(formatSb);
      String dts = df.format(d).toLowerCase();
      return Util.getStringInicialMaiuscula(dts);
    } catch (Exception e) {
      CrashUtil.logException(e);
      return null;
    }
  }

  public static String getDataDiaMesExtensoAsXHoras(Context ctx, Date d) {
    if (d == null) {
      return null;
    }
    String formatSb = String.format(ctx.getString(R.string.dataDiaMesHoraAs), "'dd'", "'MMMM'", "'HH:mm");
    if (formatSb.startsWith("'")) {
      formatSb = formatSb.substring(1);
    }
    try {
      SimpleDateFormat df = new SimpleDateFormat(formatSb);
      df.applyPattern(formatSb);
      String dts = df.format(d).toLowerCase();
      return Util.getStringInicialMaiuscula(dts);
    } catch (Exception e) {
      CrashUtil.logException(e);
      return null;
    }
  }

  public static String getDataDiaMesAnoHora(Context ctx, Date d) {
    if (d == null) {
      return null;
    }
    // Unlike the other long-form formatters the output is not lowercased, so month names keep the
    // locale's own casing apart from the first character.
    String formatSb = String.format(ctx.getString(R.string.dataDiaMesAnoHora), "'dd'", "'MMMM'", "'yyyy'", "'HH:mm");
    if (formatSb.startsWith("'")) {
      formatSb = formatSb.substring(1);
    }
    try {
      SimpleDateFormat df = new SimpleDateFormat(formatSb);
      df.applyPattern(formatSb);
      String dts = df.format(d);
      return Util.getStringInicialMaiuscula(dts);
    } catch (Exception e) {
      CrashUtil.logException(e);
      return null;
    }
  }

  /**
   * Returns "" when the input does not parse; the output uses "kk", which counts hours 1 to 24, so
   * midnight shows as 24.
   */
  public static String getDataFormatada(String data) {
    SimpleDateFormat formatDefault = new SimpleDateFormat("yyyy-MM-dd HH:mm:SS");
    SimpleDateFormat formatCustomizado = new SimpleDateFormat("dd/MM/yyyy kk:mm");

    Date dt = null;
    try {
      dt = formatDefault.parse(data);
    } catch (Exception e) {
      return "";
    }

    return formatCustomizado.format(dt);
  }

  /**
   * Relies on getDateFromString's "yyyy-MM-dd HH:mm:ss" pattern; empty or unparsable input gives
   * null rather than "".
   */
  public static String getDataFormatadaSemHoras(String data) {
    Date dt = getDateFromString(data);
    SimpleDateFormat formatCustomizado = new SimpleDateFormat("dd/MM/yyyy");
    String ret = null;
    if (dt != null) {
      ret = formatCustomizado.format(dt);
    }
    return ret;
  }

  /**
   * The same formatter is reused by swapping its pattern after parsing; month names follow the
   * default locale and the whole result is uppercased, and any failure gives "".
   */
  public static String getDataExtenso(String data) {
    SimpleDateFormat formatDefault = new SimpleDateFormat("yyyy-MM-dd HH:mm:SS");

    try {
      Date dt = formatDefault.parse(data);
      formatDefault.applyPattern("dd 'de' MMMM 'de' yyyy");
      return formatDefault.format(dt).toUpperCase();
    } catch (Exception e) {
      return "";
    }
  }

  public static String getStrData(Date data) {
    if (data == null) {
      return null;
    }
    try {
      SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getInstance();
      df.applyPattern("dd/MM/yyyy");
      return df.format(data);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Compact "ddMMyyyy" form, the first pattern getServiceDateFromString tries when parsing.
   */
  public static String getServiceStrData(Date data) {
    if (data == null) {
      return null;
    }
    try {
      SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getInstance();
      df.applyPattern("ddMMyyyy");
      return df.format(data);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * The pattern requires the ".SSS" fraction, so "yyyy-MM-dd HH:mm:ss" text without milliseconds
   * fails to parse and yields null.
   */
  public static Date getSQLDateTime(String strDateTime) {
    if (ehVazio(strDateTime)) {
      return null;
    }

    SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getInstance();
    df.applyPattern("yyyy-MM-dd HH:mm:ss.SSS"); // A data, hora: 23:59:59.999

    try {
      return df.parse(strDateTime);
    } catch (ParseException e) {
      return null;
    }
  }

  /**
   * A null date gives "" here, whereas most other formatters in this class give null.
   */
  public static String getSQLDate(Date data) {
    if (data == null) {
      return "";
    }

    SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getInstance();
    df.applyPattern("yyyy-MM-dd");

    return df.format(data);
  }

  /**
   * Has no null check, so the date must be non-null.
   */
  public static String getSQLDateTime(Date data) {
    SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getInstance();
    df.applyPattern("yyyy-MM-dd HH:mm:ss");

    return df.format(data);
  }

  public static Date getSQLDate(String strData) {
    if (ehVazio(strData)) {
      return null;
    }

    SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getInstance();
    df.applyPattern("yyyy-MM-dd");
    try {
      return df.parse(strData);
    } catch (ParseException e) {
      return null;
    }
  }

  /**
   * Only exactly "0" is false; null, "", "false" and anything else are true.
   */
  public static boolean strToBool(String str) {
    return !"0".equals(str);
  }

  /**
   * Adds tempo milliseconds to the current time and keeps only the time of day, so a negative
   * value gives an earlier time and a day rollover is not shown.
   */
  public static String calculaHorario(int tempo) {
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.MILLISECOND, tempo);
    SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getInstance();
    df.applyPattern("HH:mm:ss");
    return df.format(cal.getTime());
  }

  public static AlertDialog showMessageAviso(Context ctx, String message) {
    return Util.showMessageAviso(ctx, message, null);
  }

  /**
   * Every showMessageAviso overload ends here, titled with R.string.aviso, with no icon and no
   * abort.
   */
  public static AlertDialog showMessageAviso(Context ctx, String message, ICallback callbackOK) {
    return Util.showMessage(ctx, ctx.getResources().getString(R.string.aviso), 0, message, false, callbackOK);
  }

  public static AlertDialog showMessageAviso(Context ctx, int message) {
    return Util.showMessageAviso(ctx, message, null);
  }

  public static AlertDialog showMessageAviso(Context ctx, int message, ICallback callback) {
    return Util.showMessageAviso(ctx, ctx.getResources().getString(message), callback);
  }

  public static void showAbortMessage(Context ctx, String message) {
    Util.showAbortMessage(ctx, message, null);
  }

  /**
   * abortProgram is true, so pressing OK ends the process with System.exit(0) after the button
   * delay.
   */
  public static void showAbortMessage(Context ctx, String message, ICallback callbackOK) {
    Util.showMessage(ctx, ctx.getResources().getString(R.string.aviso), 0, message, true, callbackOK);
  }

  public static void showAbortMessage(Context ctx, int message) {
    Util.showAbortMessage(ctx, message, null);
  }

  public static void showAbortMessage(Context ctx, int message, ICallback callbackOK) {
    Util.showAbortMessage(ctx, ctx.getResources().getString(message), callbackOK);
  }

  public static AlertDialog showMessage(Context ctx, int title, int icon, int message) {
    return showMessage(ctx, title, icon, message, null);
  }

  /**
   * Resolves both string resources before delegating; the int and String overloads all reach
   * showTxmAlertDialog.
   */
  public static AlertDialog showMessage(Context ctx, int title, int icon, int message, ICallback callbackOK) {
    return showMessage(ctx, ctx.getResources().getString(title), icon, ctx.getResources().getString(message), callbackOK);
  }

  public static AlertDialog showMessage(final Context ctx, String title, final int icon, String message) {
    return showMessage(ctx, title, icon, message, null);
  }

  public static AlertDialog showMessage(final Context ctx, String title, final int icon, String message, ICallback callbackOK) {
    return showMessage(ctx, title, icon, message, false, callbackOK);
  }

  public static AlertDialog showMessage(final Context ctx, String title, final int icon, String message, final boolean abortProgram, final ICallback callback) {
    return showTxmAlertDialog(ctx, title, icon, message, abortProgram, callback);
  }

  @SuppressWarnings("unused")
  private static void showNativeAlertDialog(final Context ctx, String title, final int icon, String message, final boolean abortProgram, final ICallback callback) {
    AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.CustomDialog);
    builder.setIcon(icon);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setCancelable(false);

    builder.setPositiveButton("OK",
      new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          if (abortProgram) {
            System.exit(0);
          } else if (callback != null) {
            callback.callback(null, null);
          }
        }
      }
    );

    if (Util.isRunning(ctx)) {
      builder.show();
    }
  }

  private static AlertDialog showTxmAlertDialog(final Context ctx, String title, int icon, String message, boolean abortProgram, ICallback callback) {
    // Shows nothing and returns null unless ctx is an Activity that is neither finishing nor
    // destroyed, so callers of the showMessage and showMessageAviso overloads may receive null.
    if (ctx instanceof Activity) {
      Activity activity = (Activity) ctx;
      if (!activity.isFinishing() && !activity.isDestroyed()) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.AppTheme_CustomDialogTxm);

        // The layout is inflated without a parent because the dialog window becomes its container
        // through setView.
        View dialogLayout = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.txm_dialog, null);

        builder.setCancelable(false);
        builder.setView(dialogLayout);
        AlertDialog alertDialog = builder.create();

        TextView txtTitle = dialogLayout.findViewById(R.id.title);
        txtTitle.setTypeface(getCustomFontNextHeavy(ctx));
        txtTitle.setText(title);

        TextView txtMessage = dialogLayout.findViewById(R.id.message);
        txtMessage.setTypeface(getCustomFontMedium(ctx));
        // An empty or "null" message hides the message view, leaving a title-only dialog.
        if (!Util.ehVazio(message)) {
          txtMessage.setText(message);
        } else {
          txtMessage.setVisibility(View.GONE);
        }

        // The icon view is made visible only for a positive resource id; 0 means no icon.
        if (icon > 0) {
          ImageView icone = dialogLayout.findViewById(R.id.icon);
          icone.setVisibility(View.VISIBLE);
          icone.setImageResource(icon);
        }

        // Barra de botões
        dialogLayout.findViewById(R.id.viewButton).setVisibility(View.VISIBLE);

        AppCompatButton btnOK = dialogLayout.findViewById(R.id.btnOK);
        btnOK.setTypeface(getCustomFontBold(ctx));

        // Button actions are posted with the system short animation time as delay, so the dialog
        // stays up that long after the tap.
        final int duration = ctx.getResources().getInteger(android.R.integer.config_shortAnimTime);
        StyleUtil.drawThemeColoredButton(ctx, btnOK);

        btnOK.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(final View view) {
            view.postDelayed(
              new Runnable() {
                @Override
                public void run() {
                  // The abort path exits before dismissing; otherwise the callback runs first and
                  // the dialog is dismissed afterwards.
                  if (abortProgram) {
                    System.exit(0);
                  } else if (callback != null) {
                    callback.callback(null, null);
                  }

                  alertDialog.dismiss();
                }
              }, duration);
          }
        });

        // The shared layout has a cancel button, hidden here to give a single OK button.
        dialogLayout.findViewById(R.id.btnCancelar).setVisibility(View.GONE);

        alertDialog.show();

        return alertDialog;
      }
    }
    return null;
  }

  // Aviso - Não aborta Sistema
  public static void showMessageAviso(Context ctx, String message, boolean cancelavel, ICallback callbackOK, ICallback callbackNO) {
    Util.showMessage(ctx, message, 0, ctx.getResources().getString(R.string.aviso), cancelavel, callbackOK, callbackNO);
  }

  public static void showMessage(final Context ctx, String title, final int icon, String message, boolean cancelavel, final ICallback callbackOK, final ICallback callbackNO) {
    Util.showMessage(ctx, title, icon, message, cancelavel, null, callbackOK, null, callbackNO);
  }

  /**
   * Unlike showTxmAlertDialog this neither checks for a destroyed activity nor returns the dialog;
   * ctx must still be an Activity because isRunning casts it. Null labels keep the layout's own
   * button texts. Here each button dismisses first and then runs its callback, and when cancelavel
   * is true a back press closes the dialog without calling either callback.
   */
  public static void showMessage(final Context ctx, String title, final int icon, String message, boolean cancelavel, String labelBtPositivo, final ICallback callbackOK, String labelBtNegativo, final ICallback callbackNO) {
    AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.AppTheme_CustomDialogTxm);
    builder.setIcon(icon);
    builder.setCancelable(cancelavel);

    View dialogLayout = LayoutInflater.from(ctx).inflate(R.layout.txm_dialog, null);

    builder.setView(dialogLayout);
    AlertDialog alertDialog = builder.create();

    TextView txtTitle = dialogLayout.findViewById(R.id.title);
    txtTitle.setTypeface(getCustomFontNextHeavy(ctx));
    txtTitle.setText(title);

    TextView txtMessage = dialogLayout.findViewById(R.id.message);
    txtMessage.setTypeface(getCustomFontMedium(ctx));
    if (!Util.ehVazio(message)) {
      txtMessage.setText(message);
    } else {
      txtMessage.setVisibility(View.GONE);
    }

    // Barra de botões
    dialogLayout.findViewById(R.id.viewButton).setVisibility(View.VISIBLE);

    final int duration = ctx.getResources().getInteger(android.R.integer.config_shortAnimTime);

    final Button positive = dialogLayout.findViewById(R.id.btnOK);
    StyleUtil.drawThemeColoredButton(ctx, positive);
    positive.setTypeface(getCustomFontBold(ctx));
    if (labelBtPositivo != null) {
      positive.setText(labelBtPositivo);
    }

    positive.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          v.postDelayed(new Runnable() {
            @Override
            public void run() {
              alertDialog.dismiss();
              if (callbackOK != null) {
                callbackOK.callback(null, null);
              }
            }
          }, duration);
        }
      }
    );

    final Button negative = dialogLayout.findViewById(R.id.btnCancelar);
    negative.setTypeface(getCustomFontBold(ctx));
    if (labelBtNegativo != null) {
      negative.setText(labelBtNegativo);
    }

    negative.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          v.postDelayed(new Runnable() {
            public void run() {
              alertDialog.dismiss();
              if (callbackNO != null) {
                callbackNO.callback(null, null);
              }
            }
          }, duration);
        }
      }
    );

    if (Util.isRunning(ctx)) {
      alertDialog.show();
    }
  }

  /**
   * Lists listItens under the message using the shared layout; a tap calls back with the item's
   * position and a cancel calls back with -1, so callback must not be null. ctx is cast to
   * Activity, and the dialog is returned even when it was not shown.
   */
  public static Dialog showMultipleOptionsDialogWithMessage(final Context ctx, String title, String message, Object[] listItens, final ICallback callback) {
    AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.AppTheme_CustomDialogTxm);

    View dialogLayout = ((LayoutInflater)
      ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.txm_dialog, null);
    builder.setView(dialogLayout);
    builder.setCancelable(false);
    AlertDialog alertDialog = builder.create();

    TextView txtTitle = dialogLayout.findViewById(R.id.title);
    txtTitle.setTypeface(getCustomFontNextHeavy(ctx));
    txtTitle.setText(title);

    TextView txtMessage = dialogLayout.findViewById(R.id.message);
    txtMessage.setTypeface(getCustomFontMedium(ctx));
    txtMessage.setText(message);

    LinearLayout.LayoutParams txtMessageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // getDimension returns pixels for the device density, truncated to int for the margins.
    txtMessageParams.bottomMargin = (int) ctx.getResources().getDimension(R.dimen.dimen_20dp);
    txtMessageParams.topMargin = (int) ctx.getResources().getDimension(R.dimen.dimen_20dp);
    txtMessageParams.leftMargin = (int) ctx.getResources().getDimension(R.dimen.dimen_12dp);
    txtMessageParams.rightMargin = (int) ctx.getResources().getDimension(R.dimen.dimen_12dp);
    txtMessage.setLayoutParams(txtMessageParams);

    final ArrayAdapter<Object> arrayAdapter = new ArrayAdapter<>(ctx, R.layout.dialogitemtextview, listItens);
    final ListView lv = dialogLayout.findViewById(R.id.list);

    lv.setDivider(new ColorDrawable(ContextCompat.getColor(ctx, R.color.divider_two)));
    lv.setDividerHeight(1);

    lv.setAdapter(arrayAdapter);
    lv.setVisibility(View.VISIBLE);

    lv.setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
          callback.callback(null, position);
          alertDialog.dismiss();
        }
      }
    );
    // With setCancelable(false) a back press does not cancel, so this -1 path runs only if the
    // dialog is cancelled in code.
    alertDialog.setOnCancelListener(
      new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialogI) {
          callback.callback(null, -1);
          dialogI.dismiss();
        }
      }
    );

    if (!((Activity) ctx).isFinishing()) {
      alertDialog.show();
    }
    return alertDialog;
  }

  /**
   * Title and message are string resource ids passed to setText(int). Label ids of 0 keep the
   * layout's button texts. OK dismisses and passes the trimmed input as the second callback
   * argument; Cancel passes nothing.
   */
  public static AlertDialog showEditTextDialog(final Context ctx, int title, int message, String defaultValue, int labelBtPositivo, final ICallback callbackOK, int labelBtNegativo, final ICallback callbackNO) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.AppTheme_CustomDialogTxm);

    View dialogLayout = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.txm_dialog, null);

    builder.setView(dialogLayout);
    AlertDialog alertDialog = builder.create();

    TextView txtTitle = dialogLayout.findViewById(R.id.title);
    txtTitle.setTypeface(getCustomFontNextHeavy(ctx));
    txtTitle.setText(title);

    TextView txtMessage = dialogLayout.findViewById(R.id.message);
    txtMessage.setTypeface(getCustomFontMedium(ctx));
    txtMessage.setText(message);

    final EditText input = dialogLayout.findViewById(R.id.editText);
    input.setTypeface(getCustomFontMedium(ctx));
    input.setVisibility(View.VISIBLE);
    // Both the capitalize-characters input flag and the AllCaps filter are set, so pasted text is
    // uppercased too, not only typed text.
    input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
    input.setFilters(new InputFilter[]{new InputFilter.AllCaps()});


    // A default value is inserted with the cursor placed at its end; otherwise the hint is
    // removed.
    if (!Util.ehVazio(defaultValue)) {
      input.setText(defaultValue);
      input.setSelection(defaultValue.length());
    } else {
      input.setHint(null);
    }

    // Barra de botões
    dialogLayout.findViewById(R.id.viewButton).setVisibility(View.VISIBLE);

    Button positive = dialogLayout.findViewById(R.id.btnOK);
    positive.setTypeface(getCustomFontBold(ctx));

    if (labelBtPositivo > 0) {
      positive.setText(labelBtPositivo);
    }
    positive.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          alertDialog.dismiss();
          if (callbackOK != null) {
            callbackOK.callback(null, input.getText().toString().trim());
          }
        }
      }
    );

    Button negative = dialogLayout.findViewById(R.id.btnCancelar);
    if (labelBtNegativo > 0) {
      negative.setText(labelBtNegativo);
    }
    negative.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          alertDialog.dismiss();
          if (callbackNO != null) {
            callbackNO.callback(null, null);
          }
        }
      }
    );

    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        // The keyboard request is posted after the show callback so it runs once the dialog window
        // is attached; the no-argument Handler uses the calling thread's looper, so this method
        // must run on a thread that has one.
        new Handler().post(new Runnable() {
          @Override
          public void run() {
            ManagerUtil.showSoftKeyboard(ctx, input);
          }
        });
      }
    });

    alertDialog.show();
    return alertDialog;
  }

  /**
   * The list starts with indiceSelecionado checked; callbackOK gets the dialog and can read the
   * choice from its ListView's checked position, while Cancel just dismisses.
   */
  public static void showSingleChoiceDialog(final Context ctx, String title, String[] items, int indiceSelecionado, DialogInterface.OnClickListener callbackOK) {
    AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.CustomDialog);
    builder
      .setTitle(title)
      .setSingleChoiceItems(items, indiceSelecionado, null)
      .setPositiveButton(ctx.getResources().getString(R.string.ok), callbackOK)
      .setNegativeButton(ctx.getResources().getString(R.string.cancelar),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
          }
        }
      );
    showTxmDialog(ctx, builder);
  }

  /**
   * After the dialog appears, tints the platform title dividers and title text with the theme's
   * primary color.
   */
  private static AlertDialog showTxmDialog(final Context ctx, AlertDialog.Builder builder) {
    AlertDialog alertDialog = builder.create();
    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        // The ids are looked up by name at runtime; a name the platform lacks gives id 0,
        // findViewById returns null and the null checks skip that step.
        int titleDividerId = ctx.getResources().getIdentifier("titleDividerTop", "id", "android");
        View titleDivider = alertDialog.getWindow().getDecorView().findViewById(titleDividerId);
        if (titleDivider != null) {
          titleDivider.setBackgroundColor(StyleUtil.getThemeColorPrimary(ctx));
        }

        titleDividerId = ctx.getResources().getIdentifier("titleDivider", "id", "android");
        titleDivider = alertDialog.getWindow().getDecorView().findViewById(titleDividerId);
        if (titleDivider != null) {
          titleDivider.setBackgroundColor(StyleUtil.getThemeColorPrimary(ctx));
        }

        int titleTextViewId = ctx.getResources().getIdentifier("android:id/alertTitle", null, null);
        TextView titleTextView = alertDialog.getWindow().getDecorView().findViewById(titleTextViewId);
        if (titleTextView != null) {
          titleTextView.setTextColor(StyleUtil.getThemeColorPrimary(ctx));
        }
      }
    });

    if (Util.isRunning(ctx)) {
      alertDialog.show();
    }

    return alertDialog;
  }

  /**
   * ctx must be an Activity; any other Context makes the cast throw ClassCastException.
   */
  public static boolean isRunning(Context ctx) {
    return !((Activity) ctx).isFinishing();
  }

  /**
   * ehNumeroValido checks the long range, so a value that fits a long but not an int passes and
   * then makes Integer.parseInt throw NumberFormatException.
   */
  public static Integer getSafeInteger(String texto) {
    if (ehNumeroValido(texto)) {
      return Integer.parseInt(texto);
    }
    return null;
  }

  /**
   * Null and "null" in any case become "".
   */
  public static String getSafeString(String texto) {
    if (texto == null || "null".equals(texto.toLowerCase())) {
      return "";
    }
    return texto;
  }

  public static boolean getSafeBoolean(Boolean booleano) {
    if (booleano == null) {
      return false;
    }
    return booleano;
  }

  /**
   * "S" in either case is true; numeric text is true unless it is exactly "0", so "00" and "-1"
   * are true; any other text, including "true", is false.
   */
  public static boolean getSafeBoolean(String texto) {
    boolean booleano = false;
    if (texto == null) {
      return false;
    }
    if ("S".equalsIgnoreCase(texto)) {
      booleano = true;
    } else if (ehNumeroValido(texto)) {
      booleano = !"0".equals(texto);
    }
    return booleano;
  }

  /**
   * The input is uppercased first, so the output holds only uppercase ASCII letters and digits;
   * accented letters such as "Ç" are dropped: "abc-12ç" gives "ABC12".
   */
  public static String apenasAlfanumericos(String texto) {
    if (texto == null) {
      return null;
    }

    texto = texto.toUpperCase();
    StringBuilder novoTexto = new StringBuilder();

    for (int i = 0; i < texto.length(); i++) {
      char charAt = texto.charAt(i);
      if ((charAt >= 'a' && charAt <= 'z') || (charAt >= 'A' && charAt <= 'Z') || (charAt >= '0' && charAt <= '9')) {
        novoTexto.append(texto.charAt(i));
      }
    }

    return novoTexto.toString();
  }

  /**
   * Parse errors are swallowed, so unparsable and empty input both give null.
   */
  public static Date getDateFromString(String date) {
    if (Util.ehVazio(date)) {
      return null;
    }

    Date dt = null;
    SimpleDateFormat formatDefault = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    try {
      dt = formatDefault.parse(date);
    } catch (ParseException e) {
    }

    return dt;
  }

  public static Date getDateFromString(String data, String formato) {
    if (Util.ehVazio(data) || Util.ehVazio(formato)) {
      return null;
    }
    // The formatter is lenient, so out-of-range fields such as day 32 roll into the next month
    // instead of failing; validarData checks the fields itself for this reason.
    SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getInstance();
    df.applyPattern(formato);

    try {
      return df.parse(data);
    } catch (ParseException e) {
      return null;
    }
  }

  /**
   * Formats the current instant in UTC with a literal "Z", in ISO 8601 form to the second.
   */
  public static String getCurrentTimeISO() {
    TimeZone tz = TimeZone.getTimeZone("UTC");
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    df.setTimeZone(tz);
    return df.format(new Date());
  }

  /**
   * Tries "ddMMyyyy" first and, on failure, "dd/MM/yyyy" with the same formatter; null if neither
   * pattern fits.
   */
  public static Date getServiceDateFromString(String date) {
    if (Util.ehVazio(date)) {
      return null;
    }

    Date dt = null;
    SimpleDateFormat formatDefault = (SimpleDateFormat) SimpleDateFormat.getInstance();
    formatDefault.applyPattern("ddMMyyyy");

    try {
      dt = formatDefault.parse(date);
    } catch (ParseException e) {
      formatDefault.applyPattern("dd/MM/yyyy");

      try {
        dt = formatDefault.parse(date);
      } catch (ParseException e2) {
      }
    }

    return dt;
  }

  /**
   * Copies the raw resource one byte at a time and decodes the buffer with the platform default
   * charset; a read error is logged and gives "".
   */
  public static String readRawData(Context ctx, int resId) {
    InputStream is = ctx.getResources().openRawResource(resId);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      int i = is.read();
      while (i != -1) {
        baos.write(i);
        i = is.read();
      }
      is.close();
    } catch (IOException e) {
      log("Erro ao ler 'raw' ID:" + resId);
      return "";
    }

    return baos.toString();
  }

  /**
   * Returns null when loading fails, so callers that call get on the result directly get a
   * NullPointerException in that case.
   */
  public static Properties getProperties(Context ctx, int resId) {
    Properties p = new Properties();
    try {
      p.load(ctx.getResources().openRawResource(resId));
    } catch (IOException e) {
      return null;
    }

    return p;
  }

  /**
   * Month before day, unlike the day-first formatters used for display.
   */
  public static String getWebServiceDate(Date data) {
    if (data == null) {
      return null;
    }

    SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getInstance();
    df.applyPattern("MM/dd/yyyy");

    return df.format(data);
  }

  public static String getWebServiceDateTime(Date data) {
    if (data == null) {
      return null;
    }

    SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getInstance();
    df.applyPattern("MM/dd/yyyy HH:mm:ss");

    return df.format(data);
  }

  /**
   * Only runs of space characters collapse to one; tabs and newlines are kept.
   */
  public static String condense(String input) {
    return input.trim().replaceAll(" {2,}", " ");
  }

  /**
   * Grouping and decimal separators come from the default locale and the pattern always shows two
   * decimals: 1234.5 with symbol "$" and a dot-grouping locale gives "$ 1.234,50".
   */
  public static String formatarMoeda(Double valor, String simboloMoeda) {
    if (valor == null) {
      return null;
    }

    try {
      DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
      df.applyPattern("#,###,##0.00");

      return simboloMoeda + " " + df.format(valor);
    } catch (Exception e) {
      return null;
    }
  }

  public static Document XMLfromString(String xml) {

    Document doc = null;
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // Block DOCTYPE declarations and external entities where the parser supports it
    try {
      dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    } catch (ParserConfigurationException e) {
      // Parser without support for this feature
    }
    // Entity references are kept as reference nodes instead of being replaced by their text.
    dbf.setExpandEntityReferences(false);
    try {
      DocumentBuilder db = dbf.newDocumentBuilder();
      InputSource is = new InputSource();
      is.setCharacterStream(new StringReader(xml));
      // Parsing reads from a StringReader, so the XML declaration's encoding does not affect the
      // decoding; every parser error is logged and gives null.
      doc = db.parse(is);
    } catch (ParserConfigurationException e) {
      Log.e(Util.TAG, "XML parse error: " + e.getMessage());
      return null;
    } catch (SAXException e) {
      Log.e(Util.TAG, "Wrong XML file structure: " + e.getMessage());
      return null;
    } catch (IOException e) {
      Log.e(Util.TAG, "I/O exeption: " + e.getMessage());
      return null;
    }

    return doc;
  }

  /**
   * Reads the last node in the list; an empty list gives index -1, item returns null and the
   * caught exception yields null.
   */
  public static String getSafeXmlElement(NodeList node) {
    return getSafeXmlElement(node, node.getLength() - 1);
  }

  public static String getSafeXmlElement(NodeList node, int index) {
    try {
      // Any missing node or child along the chain throws inside the try and yields null.
      return node.item(index).getFirstChild().getNodeValue();
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Changes only the first character; empty and "null" text are returned unchanged.
   */
  public static String getStringInicialMaiuscula(String string) {
    if (ehVazio(string)) {
      return string;
    }
    StringBuilder sb = new StringBuilder(string);
    sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
    return sb.toString();
  }

  public static String getValorDinheiroFormatado(final Context ctx, String simboloMoeda, Float valor) {
    // The conditional's type is float, so the literal 0 prints as 0.00 when valor is null; the
    // decimal separator follows the default locale.
    return String.format("%s %.2f",
      (ehVazio(simboloMoeda) ? ctx.getString(R.string.simboloDinheiro) : simboloMoeda),
      (valor != null) ? valor : 0);
  }

  /**
   * Treats every digit in the input as cents: "1,234" gives 1234, which is 12.34 and shows as the
   * symbol directly followed by "12,34" in a comma-decimal locale. No digits, or too many to fit a
   * long, give 0.
   */
  public static CharSequence formatEditTextValor(String charSequence, String simboloMoeda) {
    String onlyNumbers = extractOnlyNumbers(charSequence);

    Double valor = 0.0;
    if (ehNumeroValido(onlyNumbers)) {
      valor = (Double.parseDouble(onlyNumbers) / 100.0);
    }

    try {
      DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
      df.applyPattern("#,###,###,##0.00");

      return simboloMoeda + df.format(valor);
    } catch (Exception e) {
      return simboloMoeda + "0,00";
    }
  }

  /**
   * The input must be a plain number of cents; "1050" gives the symbol, a space and "10,50", and
   * anything unparsable gives the symbol followed by " -----".
   */
  public static String formatValorRelatorio(String charSequence, String simboloMoeda) {
    try {
      Double valor = 0.0;
      valor = (Double.parseDouble(charSequence) / 100.0);

      DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
      df.applyPattern("#,###,###,##0.00");

      return simboloMoeda + " " + df.format(valor);
    } catch (Exception e) {
      return simboloMoeda + " -----";
    }
  }

  /**
   * str must be non-null; every character outside '0' to '9' is dropped.
   */
  public static String extractOnlyNumbers(String str) {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < str.length(); i++) {
      char charAt = str.charAt(i);
      if (charAt >= '0' && charAt <= '9') {
        buf.append(charAt);
      }
    }
    return buf.toString();
  }

  public static String getCommMsgErro(String msg) {
    return (!ehVazio(msg) ? msg : "");
  }

  /**
   * Multiplies by 100 and divides by 100.0 as a double before formatting with two fixed decimals:
   * 12.5 gives 1250 and then "12,50" or "12.50" depending on locale; null counts as 0.
   */
  public static String formatBigDecimal(BigDecimal valor) {
    if (valor == null || ehVazio(valor.toString())) {
      valor = new BigDecimal(0);
    }

    valor = valor.multiply(new BigDecimal(100));

    DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
    df.applyPattern("#,###,###,##0.00");

    return df.format(valor.doubleValue() / 100.0);
  }

  /**
   * Local part of letters, digits, '.', '_' or '-', and a domain of at least two dot-separated
   * labels.
   */
  public static boolean isEmailValido(String email) {
    if (ehVazio(email)) {
      return false;
    }
    return email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+");
  }

  /**
   * Digits only, divided by 100: "R$ 1.234,56" gives 123456 and then 1234.56. Text with no digits
   * makes the BigDecimal constructor throw NumberFormatException.
   */
  public static BigDecimal moneyToBigDecimal(String str) {
    return new BigDecimal(extractOnlyNumbers(str)).divide(new BigDecimal(100));
  }

  public static boolean invalidPosition(Double lon, Double lat) {
    boolean invalid = false;
    if (lon == null || lat == null) {
      invalid = true;
    } else {
      // Only points within 0.01 degree of (0, 0) on both axes count as invalid; a point on the
      // equator with a real longitude stays valid.
      invalid = (lon > -0.01 && lon < 0.01 && lat > -0.01 && lat < 0.01);
    }
    return invalid;
  }

  public static boolean invalidPosition(Location local) {
    return (local == null ? true : invalidPosition(local.getLongitude(), local.getLatitude()));
  }

  public static boolean invalidPosition(LatLng local) {
    if (local == null) {
      return true;
    } else {
      // NaN is checked only in this overload; in the others every comparison with NaN is false, so
      // a NaN coordinate counts as valid there.
      if (Double.isNaN(local.latitude) || Double.isNaN(local.longitude)) {
        return true;
      }

      return invalidPosition(local.longitude, local.latitude);
    }
  }

  public static boolean invalidPosition(GPSDataObj gps) {
    return (gps != null ? Util.invalidPosition(gps.getLongitude(), gps.getLatitude()) : true);
  }

  public static boolean invalidPosition(EnderecoObj endereco) {
    return (endereco != null ? Util.invalidPosition(endereco.getLng(), endereco.getLat()) : true);
  }

  public static Double calcularDistanciaMetrosByLongLat(GPSDataObj gps1, GPSDataObj gps2) {
    // A null argument gives a distance of 0 rather than an error.
    return (gps1 != null && gps2 != null ? calcularDistanciaMetrosByLongLat(gps1.getLongitude(), gps2.getLongitude(), gps1.getLatitude(), gps2.getLatitude()) : 0d);
  }

  public static Double calcularDistanciaMetrosByLongLat(LatLng local1, LatLng local2) {
    return (local1 != null && local2 != null ? calcularDistanciaMetrosByLongLat(local1.longitude, local2.longitude, local1.latitude, local2.latitude) : 0d);
  }

  /**
   * Note the argument order: both longitudes first, then both latitudes. Null coordinates are
   * treated as 0.
   */
  public static Double calcularDistanciaMetrosByLongLat(Double longA, Double longB, Double latA, Double latB) {
    if (latA == null) {
      latA = 0d;
    }
    if (longA == null) {
      longA = 0d;
    }
    if (latB == null) {
      latB = 0d;
    }
    if (longB == null) {
      longB = 0d;
    }

    // Haversine formula: a is the squared half-chord and c the central angle in radians. Two
    // points one degree of latitude apart give c ≈ 0.017453 and 3958.75 × 0.017453 × 1609 ≈
    // 111,170 meters.
    double dLat = Math.toRadians(latB - latA);
    double dLon = Math.toRadians(longB - longA);
    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
      Math.cos(Math.toRadians(latA)) * Math.cos(Math.toRadians(latB)) *
        Math.sin(dLon / 2) * Math.sin(dLon / 2);
    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    double dist = EARTH_RADIUS * c * 1609;
    return new Double(dist);
  }

  public static String getFormatedGapTimeFromNow(Context ctx, long timestamp) {
    Resources resStrings = ctx.getResources();
    long timeDiff = System.currentTimeMillis() - timestamp;
    // Anything under a minute, or a timestamp in the future, shows as zero minutes.
    if (timeDiff < 60000 || timeDiff < 0) {
      return "0 " + resStrings.getString(R.string.minutos);
    } else {
      StringBuilder str = new StringBuilder();
      // Days, hours and minutes are each appended with ", " and taken out of the remainder; all
      // comparisons are strict.
      if (timeDiff > 86400000) // 24h
      {
        int dias = (int) (timeDiff / 86400000);
        timeDiff -= 86400000L * dias;

        str.append(dias + " ");
        if (dias == 1) {
          str.append(resStrings.getString(R.string.dia));
        } else {
          str.append(resStrings.getString(R.string.dias));
        }
        str.append(", ");
      }

      if (timeDiff > 3600000) {
        int horas = (int) (timeDiff / 3600000);
        timeDiff -= 3600000 * horas;

        str.append(horas + " ");
        if (horas == 1) {
          str.append(resStrings.getString(R.string.hora));
        } else {
          str.append(resStrings.getString(R.string.horas));
        }
        str.append(", ");
      }

      if (timeDiff > 60000) {
        int minutos = (int) (timeDiff / 60000);

        str.append(minutos + " ");
        if (minutos == 1) {
          str.append(resStrings.getString(R.string.minuto));
        } else {
          str.append(resStrings.getString(R.string.minutos));
        }
        str.append(", ");
      }

      // The trailing ", " is removed and the last comma becomes the localized "and": 93,900,000 ms
      // gives "1 dia, 2 horas, 5 minutos" and then "1 dia, 2 horas <and> 5 minutos".
      String txt = str.toString().substring(0, str.length() - 2);
      int virgula = txt.lastIndexOf(",");
      if (virgula >= 0) {
        txt = txt.substring(0, virgula) + " " + resStrings.getString(R.string.and) + txt.substring(virgula + 1);
      }

      return txt;
    }
  }

  /**
   * Takes meters: 1000 and more shows kilometers with one optional decimal, 1 and more shows whole
   * meters, and less is multiplied by 100 and shown as centimeters. 1530 gives "1,5 Km" or "1.5
   * Km" by locale and 0.25 gives "25 cm".
   */
  public static String getDistanciaFormatada(Double distancia) {
    String metrica = null;
    DecimalFormat formatter = (DecimalFormat) DecimalFormat.getNumberInstance();

    if (distancia >= 1000) // metros
    {
      distancia = distancia / 1000;
      formatter.applyPattern("#,###.#");
      metrica = "Km";
    } else {
      if (distancia >= 1) {
        formatter.applyPattern("###");
        metrica = "m";
      } else {
        distancia = distancia * 100; // cm
        formatter.applyPattern("###");
        metrica = "cm";
      }
    }

    return formatter.format(distancia) + " " + metrica;
  }

  public static void definirCheckbox(final Context ctx, ImageView img, boolean isChecked) {
    // The check state is kept in the view's tag, which atualizarCheckbox reads and flips.
    img.setTag(isChecked);
    if (isChecked) {
      img.setImageResource(R.drawable.ic_checkbox_on);
    } else {
      img.setImageResource(R.drawable.ic_selector_off);
    }
  }

  public static void atualizarCheckbox(Context ctx, ImageView img) {
    // A view with no tag counts as unchecked, so the first toggle checks it.
    if (img.getTag() == null) {
      img.setTag(false);
    }

    Boolean isChecked = !((boolean) img.getTag());

    if (isChecked) {
      img.setImageResource(R.drawable.ic_checkbox_on);
    } else {
      img.setImageResource(R.drawable.ic_selector_off);
    }
    img.setTag(isChecked);
  }

  /**
   * Values of 1 or more show one decimal with grouping; smaller values are multiplied by 1000 and
   * shown as a whole number with no unit, so 0.35 gives "350" and 12.34 gives "12,3" or "12.3".
   */
  public static String formatarKilometragem(Double distancia) {
    if (distancia == null || Util.ehVazio(distancia.toString())) {
      distancia = 0d;
    }

    DecimalFormat formatter = (DecimalFormat) DecimalFormat.getInstance();

    int fator = 1;
    if (distancia >= 1) {
      formatter.applyPattern("#,##0.0");
    } else {
      fator = 1000;
      formatter.applyPattern("###");
    }

    return formatter.format(distancia * fator);
  }

  public static boolean validarTelefone(String telefone) {
    // Requires a numeric string of 10 to 12 characters with no formatting;
    // validarTelefoneFormatado strips the mask first.
    return !ehVazio(telefone) && ehNumeroValido(telefone) && telefone.length() > 9 && telefone.length() < 13;
  }

  public static boolean validarTelefoneFormatado(String telefone) {
    telefone = Util.sanitizaNumeroTelefone(telefone);
    return !ehVazio(telefone) && ehNumeroValido(telefone) && telefone.length() > 9 && telefone.length() < 13;
  }

  public static String sanitizaNumeroTelefone(String telefone) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < telefone.length(); i++) {
      char charAt = telefone.charAt(i);
      if (charAt >= '0' && charAt <= '9') {
        sb.append(charAt);
      }
    }

    return sb.toString();
  }

  /**
   * Since lenient parsing accepts impossible dates, the day, month and year are read again from
   * the positions of "dd", "MM" and the first "yy" in the format. The text must be exactly as long
   * as the format, and a format without one of those markers fails in the caught substring call.
   */
  public static boolean validarData(String data, String formato, boolean permitirDataFutura) {
    if (data == null || formato == null) {
      return false;
    }
    Date dtData = getDateFromString(data, formato);

    if (data.length() != formato.length() || dtData == null) {
      return false;
    }

    int idxDia = formato.indexOf("dd");
    int idxMes = formato.indexOf("MM");
    int idxAno = formato.indexOf("yy");
    int d = 0;
    int m = 0;
    int a = 0;

    try {
      d = Integer.parseInt(data.substring(idxDia, idxDia + 2));
      m = Integer.parseInt(data.substring(idxMes, idxMes + 2));
      // Only two characters at the first "yy" are read as the year, and that year is used only to
      // find the month's length.
      a = Integer.parseInt(data.substring(idxAno, idxAno + 2));

      if (m < 1 || m > 12) {
        return false;
      }

    } catch (Exception e) {
      return false;
    }

    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.MONTH, m - 1);
    cal.set(Calendar.YEAR, a);

    if (d < 1 || d > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
      return false;
    }

    // When future dates are not allowed, the parsed date must be strictly before now.
    if (!permitirDataFutura) {
      if (!dtData.before(new Date())) {
        return false;
      }
    }

    return true;
  }

  public static String formataNumeroTelefone(String telefone) {
    // Only the digits are set as raw input on the PhoneNumber before formatting it in national
    // style.
    Phonenumber.PhoneNumber pNumber = new Phonenumber.PhoneNumber();
    telefone = sanitizaNumeroTelefone(telefone);
    pNumber.setRawInput(telefone);
    PhoneNumberUtil pnu = PhoneNumberUtil.getInstance();
    return pnu.format(pNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
  }

  /**
   * Drops one leading zero and prefixes "+" and the three-digit code from getInternacional: with
   * code "55", "0123" gives "+055123".
   */
  public static String formataNumeroTelefoneInternacional(Context ctx, String telefone) {
    telefone = sanitizaNumeroTelefone(telefone);
    if (telefone.startsWith("0")) {
      telefone = telefone.substring(1);
    }

    return "+" + getInternacional(ctx) + telefone;
  }

  /**
   * Same as formataNumeroTelefoneInternacional, but the code has its zeros stripped and defaults
   * to 55: "0123" gives "+55123".
   */
  public static String formataNumeroTelefoneInternacionalSemZeros(Context ctx, String telefone) {
    telefone = sanitizaNumeroTelefone(telefone);
    if (telefone.startsWith("0")) {
      telefone = telefone.substring(1);
    }
    return "+" + getInternacionalSemZeros(ctx) + telefone;
  }

  public static String obterTelefoneFormatadoComZero(String telefone) {
    // Inserts a 0 after every '(' (String.replace changes all of them) unless the text already
    // starts with "(0": "(11) 9999" gives "(011) 9999".
    return telefone = (!ehVazio(telefone) && !telefone.startsWith("(0") ? telefone.replace("(", "(0") : telefone);
  }

  public static String obterTelefoneFormatadoSemZero(String telefone) {
    // Removes the zero only when ')' is at index 4, meaning a three-character area code that
    // starts with zero: "(011) 9999" gives "(11) 9999".
    return telefone = (!ehVazio(telefone) && telefone.startsWith("(0") && telefone.indexOf(')') == 4 ? telefone.replace("(0", "(") : telefone);
  }

  public static boolean isTelefoneComMascara(String telefone) {
    // True when the non-empty text contains only digits, parentheses, whitespace and hyphens.
    return !ehVazio(telefone) && ehVazio(telefone.replaceAll("[0-9()\\s\\-]", ""));
  }

  /**
   * Rebuilds the "(AA) PPPP-SSSS" mask from the digits as they are typed; a leading zero shifts
   * every cut by one and makes the area code three digits.
   */
  public static void aplicarMascaraTelefone(Editable s) {
    String telNovo = s.toString();
    String tel = s.toString();

    tel = tel.trim();
    tel = tel.replaceAll("[^0-9]", "");
    telNovo = "";

    if (!tel.isEmpty()) {
      boolean temZero = tel.charAt(0) == '0';
      // Eleven digits (twelve with the leading zero) mark a mobile number with a five-digit
      // prefix; any other length gets four, so the layout switches when the eleventh digit
      // arrives.
      boolean telMovel = (temZero ? (tel.length() == 12) : (tel.length() == 11));

      int offset = temZero ? 1 : 0;

      telNovo += "(" + tel.substring(0, Math.min(tel.length(), 2 + offset));

      if (tel.length() >= 3 + offset) {
        telNovo += ") ";
        if (telMovel) {
          telNovo += tel.substring(2 + offset, Math.min(tel.length(), 7 + offset));
        } else {
          telNovo += tel.substring(2 + offset, Math.min(tel.length(), 6 + offset));
        }
      }

      // "11987654321" gives "(11) 98765-4321", "1134567890" gives "(11) 3456-7890", and a partial
      // "119" gives "(11) 9".
      if (tel.length() >= (!telMovel ? 7 : 8) + offset) {
        telNovo += "-";
        if (!telMovel) {
          telNovo += tel.substring(6 + offset, Math.min(tel.length(), 11 + offset));
        } else {
          telNovo += tel.substring(7 + offset, Math.min(tel.length(), 12 + offset));
        }
      }
    }

    // The Editable is replaced only when the mask changes it, so a second pass over formatted text
    // does nothing.
    if (!s.toString().equals(telNovo)) {
      s.replace(0, s.length(), telNovo);
    }
  }

  /**
   * Whole minutes, truncated: "125" gives "2"; non-numeric text or values too large for int give
   * "??".
   */
  public static String transformaSegundosEmMinutos(String segundos) {
    try {
      if (!ehNumeroValido(segundos)) {
        return "??";
      }

      int seg = Integer.parseInt(segundos);
      int min = seg / 60;
      return String.valueOf(min);
    } catch (Exception e) {
      return "??";
    }
  }

  /**
   * Minutes are not capped at 60: 125 gives "02:05" and 3725 gives "62:05".
   */
  public static String obterTempoEmMinutos(int segundos) {
    int min = (int) Math.floor(segundos / 60d);
    int seg = segundos % 60;
    return String.format("%02d:%02d", min, seg);
  }

  public static String formataTempo(Context ctx, String segundos) {
    if (!ehNumeroValido(segundos)) {
      return "";
    }
    int seg = Integer.parseInt(segundos);

    Integer min = 0;
    // horas first holds total minutes, copied into min, then becomes whole hours; min is reduced
    // by those hours later. Seconds are dropped.
    Integer horas = seg / 60;
    min = horas;
    horas = horas / 60;

    String tempoFormatado = "";
    if (horas > 0) {
      tempoFormatado += horas + " " + ctx.getResources().getString(R.string.h);
      min = min - ((horas) * 60);
    }

    // The hour and minute parts are joined with nothing between them except what the h and min
    // resources contain: 3725 seconds gives 1 hour plus 2 minutes.
    if (min > 0) {
      tempoFormatado += min + " " + ctx.getResources().getString(R.string.min);
    }

    // Under a minute the seconds are shown instead, with 30 as the minimum: 45 gives 45 and 10
    // gives 30.
    if (min == 0 && horas == 0) {
      tempoFormatado = (seg < 30 ? 30 : seg) + " " + ctx.getResources().getString(R.string.seg);
    }

    return tempoFormatado;
  }

  /**
   * Needs text starting with "yyyy-MM"; the month is set in a pt-BR calendar on day 1, and the
   * result is "MMMM, yyyy" with its first letter capitalized. Any parse error gives "".
   */
  public static String formataMesAno(String mesAno) {
    if (Util.ehVazio(mesAno) || mesAno.length() < 7) {
      return "";
    }

    try {
      mesAno = mesAno.substring(0, 7); // Ano-Mes
      Calendar c = Calendar.getInstance(Util.getBrasilLocale());
      c.set(
        Integer.parseInt(mesAno.substring(0, 4)), // Ano
        Integer.parseInt(mesAno.substring(5, 7)) - 1, // Mes
        1);

      SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
      // setCalendar replaces only the calendar; month names still come from the formatter's
      // default locale.
      dateFormat.setCalendar(c);
      dateFormat.applyPattern("MMMM, yyyy");
      mesAno = dateFormat.format(c.getTime());

      // Capitalizar a primeira letra
      mesAno = mesAno.substring(0, 1).toUpperCase() + mesAno.substring(1);
    } catch (Exception e) {
      return "";
    }

    return mesAno;
  }

  /**
   * Cuts fixed positions from "yyyy-MM-dd HH:mm" and rebuilds "dd/MM/yyyy às HH:mm"; text between
   * 10 and 15 characters passes the length guard but fails in the caught substring calls and gives
   * "".
   */
  public static String formataDiaMesAnoHoraMinuto(String diaMesAnoHoraMinuto) {
    if (Util.ehVazio(diaMesAnoHoraMinuto) || diaMesAnoHoraMinuto.length() < 10) {
      return "";
    }

    String data = "";
    String mes = "";
    String ano = "";
    String hora = "";
    String min = "";

    try {
      ano = diaMesAnoHoraMinuto.substring(0, 4); // Ano-Mes-Dia Hora:Minuto
      mes = diaMesAnoHoraMinuto.substring(5, 7);
      data = diaMesAnoHoraMinuto.substring(8, 10);
      hora = diaMesAnoHoraMinuto.substring(11, 13);
      min = diaMesAnoHoraMinuto.substring(14, 16);
    } catch (Exception e) {
      return "";
    }

    data = data + "/" + mes + "/" + ano + " às " + hora + ":" + min;

    return data;
  }

  /**
   * Parses with the same pattern as getDataFormatada and keeps only hours and minutes; a parse
   * failure gives "".
   */
  public static String getHoraFormatada(String dtMilisegundos) {
    SimpleDateFormat formatDefault = new SimpleDateFormat("yyyy-MM-dd HH:mm:SS");
    SimpleDateFormat formatHora = new SimpleDateFormat("HH:mm");

    Date dt = null;
    try {
      dt = formatDefault.parse(dtMilisegundos);
    } catch (Exception e) {
      return "";
    }

    return formatHora.format(dt);
  }

  /**
   * Current local date and time in the same "yyyy-MM-dd HH:mm:ss" layout that
   * calcularIntervaloTempo parses.
   */
  public static String formatarDataHoraCorrentes() {
    try {
      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      df.applyPattern("yyyy-MM-dd HH:mm:ss");
      return df.format(new Date());
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * Tries both timestamps with milliseconds first and then without; the absolute difference in
   * seconds goes to formataTempo, so argument order does not matter. If both patterns fail the
   * result is "".
   */
  public static String calcularTempoTotal(Context ctx, String dtInicialSql, String dtFinalSql) {
    SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getInstance();
    Date dtInicial = null;
    Date dtFinal = null;

    try {
      df.applyPattern("yyyy-MM-dd HH:mm:ss.SSS");
      dtInicial = df.parse(dtInicialSql);
      dtFinal = df.parse(dtFinalSql);

      long segundos = Math.abs(dtFinal.getTime() - dtInicial.getTime()) / 1000;
      return formataTempo(ctx, String.valueOf(segundos));
    } catch (Exception e) {
      try {
        df.applyPattern("yyyy-MM-dd HH:mm:ss");
        dtInicial = df.parse(dtInicialSql);
        dtFinal = df.parse(dtFinalSql);

        long segundos = Math.abs(dtFinal.getTime() - dtInicial.getTime()) / 1000;
        return formataTempo(ctx, String.valueOf(segundos));
      } catch (Exception e2) {
        return "";
      }
    }
  }

  /**
   * Seconds from the given time to now, negative for future times and 0 when the text does not
   * parse.
   */
  public static long calcularIntervaloTempo(String dtInicialSql) {
    SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getInstance();
    Date dtInicial = null;
    Date dtFinal = null;

    try {
      df.applyPattern("yyyy-MM-dd HH:mm:ss");
      dtInicial = df.parse(dtInicialSql);
      dtFinal = new Date();
      return (dtFinal.getTime() - dtInicial.getTime()) / 1000;
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * Builds a new pt-BR Locale on each call.
   */
  public static Locale getBrasilLocale() {
    return new Locale("pt", "BR");
  }

  /**
   * Reads the raw value each time, with no cache and no environment override, unlike getURL.
   */
  public static String getPropertiesURL(Context ctx) {
    Properties p = getProperties(ctx, R.raw.url);
    return (String) p.get("url");
  }

  /**
   * Loaded once and cached; the environment override applies only if allowed and non-empty at load
   * time. After changing environments, limparDadosAmbientes must be called for a new value to be
   * read.
   */
  public static String getURL(Context ctx) {
    if (url == null) {
      url = (String) Util.getProperties(ctx, R.raw.url).get("url");
      if (EnvironmentUtil.permiteAlterarAmbiente(ctx)) {
        String urlEnvironment = EnvironmentUtil.getEnvironmentUrl(ctx);
        if (!Util.ehVazio(urlEnvironment)) {
          url = urlEnvironment;
        }
      }
    }
    return url;
  }

  public static String getURLSMS(Context ctx) {
    Properties p = getProperties(ctx, R.raw.url);
    // Uses the dedicated SMS key when present and otherwise falls back to the main URL.
    if (p.containsKey("url.sms")) {
      return (String) p.get("url.sms");
    } else {
      return getURL(ctx);
    }
  }

  public static Boolean getLoginCPF(Context ctx) {
    try {
      Properties p = getProperties(ctx, R.raw.url);
      // The Boolean(String) constructor gives true only for "true" in any case, so a missing key
      // or failed load gives false.
      return new Boolean((String) p.get("logincpf"));
    } catch (Exception e) {
      return false;
    }
  }

  public static Boolean isInternacional(Context ctx) {
    try {
      Properties p = getProperties(ctx, R.raw.url);
      // Only the key's presence matters, not its value; a failed load throws on the null
      // Properties and gives false.
      if (!p.containsKey("internacional")) {
        return false;
      }
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  public static String getInternacional(Context ctx) {
    try {
      Properties p = getProperties(ctx, R.raw.url);
      if (!p.containsKey("internacional")) {
        return null;
      }

      String internacional = (String) p.get("internacional");
      // Left-pads the code with zeros to three characters: "55" gives "055" and "1" gives "001".
      while (internacional.length() < 3) {
        internacional = "0" + internacional;
      }
      return internacional;
    } catch (Exception e) {
      return null;
    }
  }

  public static String getInternacionalSemZeros(Context ctx) {
    try {
      Properties p = getProperties(ctx, R.raw.url);
      if (!p.containsKey("internacional")) {
        // Without the key the code defaults to "55", but a failed load gives null.
        return "55";
      }

      String internacional = (String) p.get("internacional");
      // Strips every leading zero: "055" gives "55".
      while (internacional.startsWith("0")) {
        internacional = internacional.substring(1);
      }
      return internacional;
    } catch (Exception e) {
      return null;
    }
  }

  public static Boolean getValidarCpf(Context ctx) {
    try {
      Properties p = getProperties(ctx, R.raw.url);
      // A missing key reads as false and turns off the check-digit test in validarCpf; only a
      // failed load, caught as an exception, yields true.
      return new Boolean((String) p.get("validarcpf"));
    } catch (Exception e) {
      return true;
    }
  }

  public static Boolean isMotoTaxi(Context ctx) {
    // Loads ClienteSetupObj on each call; isTaxiExecutivo works the same way with the executive
    // flag type.
    final ClienteSetupObj setup = ClienteSetupObj.carregar(ctx);
    return TipoBandeiraEnum.MOTOTAXI.getData().equals(setup.getTipoBandeira());
  }

  public static Boolean isTaxiExecutivo(Context ctx) {
    final ClienteSetupObj setup = ClienteSetupObj.carregar(ctx);
    return TipoBandeiraEnum.EXECUTIVO.getData().equals(setup.getTipoBandeira());
  }

  public static BitmapDescriptor getBitmapDescriptorCondutor(Context ctx, boolean taxiEmViagem) {
    return getBitmapDescriptorCondutor(ctx, taxiEmViagem, false);
  }

  /**
   * When the reskin option is on, a layout is drawn into a bitmap by generateMarker, using the
   * busy variant when the driver is on a trip or priority; executive takes precedence over moto,
   * and taxi is the fallback.
   */
  public static BitmapDescriptor getBitmapDescriptorCondutor(Context ctx, boolean taxiEmViagem, boolean prioritario) {
    BitmapDescriptor pin;
    if (ClienteSetupObj.carregar(ctx).isUsarReskinIconesCondutor()) {
      int idLayout = (!prioritario && !taxiEmViagem) ? R.layout.item_marcador_taxista : R.layout.item_marcador_taxista_ocupado;

      if (Util.isTaxiExecutivo(ctx)) {
        idLayout = (!prioritario && !taxiEmViagem) ? R.layout.item_marcador_motorista : R.layout.item_marcador_motorista_ocupado;
      } else if (Util.isMotoTaxi(ctx)) {
        idLayout = (!prioritario && !taxiEmViagem) ? R.layout.item_marcador_mototaxista : R.layout.item_marcador_mototaxista_ocupado;
      }

      Drawable drawable = generateMarker(ctx, idLayout);
      BitmapDrawable bitmap = (BitmapDrawable) drawable;
      pin = BitmapDescriptorFactory.fromBitmap(bitmap.getBitmap());
    } else {
      // Without the reskin, a fixed drawable is used and the priority flag has no effect.
      int icone;
      if (taxiEmViagem) {
        icone = (Util.isTaxiExecutivo(ctx) ? R.drawable.ic_pin_car_in_progress : (Util.isMotoTaxi(ctx) ? R.drawable.pin_moto_in_progress : R.drawable.ic_pin_cab_in_progress));
      } else {
        icone = (Util.isTaxiExecutivo(ctx) ? R.drawable.ic_pin_car_free : (Util.isMotoTaxi(ctx) ? R.drawable.pin_moto_free : R.drawable.ic_pin_cab_free));
      }
      pin = BitmapDescriptorFactory.fromResource(icone);
    }

    return pin;
  }

  /**
   * Same lazy-load and override rules as getURL, using the "appkey" property.
   */
  public static String getAppKey(Context ctx) {
    if (appKey == null) {
      appKey = (String) Util.getProperties(ctx, R.raw.url).get("appkey");
      if (EnvironmentUtil.permiteAlterarAmbiente(ctx)) {
        String appKeyEnvironment = EnvironmentUtil.getEnvironmentAppKey(ctx);
        if (!Util.ehVazio(appKeyEnvironment)) {
          appKey = appKeyEnvironment;
        }
      }
    }

    return appKey;
  }

  /**
   * Clears both cached values and CoreCommJ's URL, so the next getURL and getAppKey calls read
   * configuration and environment again.
   */
  public static void limparDadosAmbientes() {
    appKey = null;
    url = null;
    CoreCommJ.limparUrl();
  }

  /**
   * email must be non-null, unlike isEmailValido, which handles null and empty text itself.
   */
  public static boolean ehEmailValido(String email) {
    return Patterns.EMAIL_ADDRESS.matcher(email).matches();
  }

  /**
   * Shortens an address to max characters: first it cuts at '-', then it abbreviates words until
   * the text fits or nothing more can be abbreviated.
   */
  public static String addressCompressor(String endereco, int max) {
    if (ehVazio(endereco)) {
      return endereco;
    }

    if (endereco.length() <= max) {
      return endereco;
    }

    String[] indexa = endereco.split("-");
    if (indexa != null && indexa.length > 1) {
      // With three or more parts, the first two are kept together when a digit ends the first and
      // a digit starts the second, as in a number range "10-20"; otherwise only the first part is
      // kept.
      if (indexa.length > 2) {
        String primeira = indexa[0];
        boolean ultimaNumero = Util.ehNumeroValido(primeira.substring(primeira.length() - 1, indexa[0].length()));
        boolean primeiraNumero = Util.ehNumeroValido(indexa[1].substring(0, 1));

        if (ultimaNumero && primeiraNumero) {
          endereco = indexa[0] + "-" + indexa[1];
        } else {
          endereco = indexa[0];
        }
      } else {
        endereco = indexa[0];
      }
    }

    if (endereco.length() <= max) {
      return endereco;
    }

    String enderecoNomePartes[] = endereco.split(" ");
    StringBuilder enderecoFormatado;
    boolean compressorOn;

    // Each pass makes one change, either turning a leading "Avenida" into "Av" or cutting the
    // first middle word longer than two characters that is not a number down to its initial; the
    // last word is never shortened. "Avenida Santos Lima 150 - Centro" with max 20 loses " -
    // Centro", then becomes "Av Santos Lima 150" (18 characters).
    do {
      compressorOn = false;
      for (int i = 0; i < enderecoNomePartes.length; i++) {
        String nomePart = enderecoNomePartes[i].trim();

        if (i == 0 && "avenida".equalsIgnoreCase(nomePart)) {
          enderecoNomePartes[i] = "Av";
          compressorOn = true;
          break;

        } else if (i > 0 && i < enderecoNomePartes.length - 1 && enderecoNomePartes[i].length() > 2) {
          if (Util.ehNumeroValido(nomePart)) {
            continue;
          }
          enderecoNomePartes[i] = nomePart.substring(0, 1);
          compressorOn = true;
          break;
        }
      }

      enderecoFormatado = new StringBuilder();
      for (int i = 0; i < enderecoNomePartes.length; i++) {
        enderecoFormatado.append(enderecoNomePartes[i]);
        enderecoFormatado.append(" ");
      }

      // A pass that changes nothing returns the current text even when it still exceeds max.
      if (!compressorOn) {
        return enderecoFormatado.toString().trim();
      }
    } while (enderecoFormatado.toString().trim().length() > max);

    return enderecoFormatado.toString().trim();
  }

  /**
   * Cancelling the previous toast stops toasts from queuing up when this is called repeatedly.
   */
  public static void showToast(Context ctx, int message, int duration) {
    if (toast != null) {
      toast.cancel();
    }
    toast = Toast.makeText(ctx, message, duration);
    toast.show();
  }

  public static String retirarNumeroEndereco(String endereco) {
    // Keeps the text before the first comma; "Rua A, 123" gives "Rua A". The length check matters
    // because splitting "," alone gives an empty array.
    String[] logradouroNumero = endereco.split(",");
    if (logradouroNumero.length > 0) {
      endereco = logradouroNumero[0];
    }
    return endereco;
  }

  public static String retornarNumeroEndereco(String endereco) {
    // Returns the trimmed second comma-separated part, "" if there is none: "Rua A, 123, ap 4"
    // gives "123".
    String[] logradouroNumero = endereco.split(",");
    String numero = "";
    if (logradouroNumero.length > 1) {
      numero = logradouroNumero[1];
    }

    return numero.trim();
  }

  public static int getMaxCommRetries(Context ctx) {
    try {
      Properties p = getProperties(ctx, R.raw.url);
      // Any exception from loading the properties or casting the stored value gives the default of
      // 3.
      return (int) p.get("maxretries");
    } catch (Exception e) {
      return 3;
    }
  }

  /**
   * Always false, whatever via holds.
   */
  public static boolean pushIsExpired(String via) {
    return false;
  }

  public static String getMessageFromIdioma(String ptBr, String enUs, String esEs) {
    // Picks by the default locale's language code: "en" and "es" get their own text, and every
    // other language gets the Portuguese text.
    String language = Locale.getDefault().getLanguage();
    if (language.equals("en")) {
      return enUs;
    } else if (language.equals("es")) {
      return esEs;
    } else {
      return ptBr;
    }
  }

  /**
   * Has no null guard; the date must be non-null.
   */
  public static String getStrTime(Date data) {
    SimpleDateFormat dateformat = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
    dateformat.applyPattern("HH:mm");
    String datestring = dateformat.format(data);

    return datestring;
  }

  /**
   * Uses the default locale's currency format, optionally with its symbol replaced by the given
   * one plus a space; roundUp rounds up to whole units first, and text that does not parse is
   * returned unchanged.
   */
  public static String getCurrencyValue(String currency, String symbol, boolean roundUp) {
    NumberFormat format = NumberFormat.getCurrencyInstance();
    DecimalFormat decimalFormat = (DecimalFormat) format;
    DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
    if (!Util.ehVazio(symbol)) {
      decimalFormatSymbols.setCurrencySymbol(symbol + " ");
    }
    decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);

    try {
      if (roundUp) {
        return format.format(Math.ceil(Double.valueOf(currency)));
      }
      return format.format(Double.valueOf(currency));
    } catch (Exception e) {
      return currency;
    }
  }

  /**
   * Text that does not parse as a double is returned unchanged.
   */
  public static String getNumberFormattedValue(String valor, int decimalPlaces, boolean roundUp) {
    if (valor == null) {
      return null;
    }
    try {
      valor = getNumberFormattedValue(Double.parseDouble(valor), decimalPlaces, roundUp);
    } catch (Exception e) {
    }

    return valor;
  }

  public static String getNumberFormattedValue(Double valor, int decimalPlaces, boolean roundUp) {
    if (valor == null) {
      return null;
    }

    DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance();
    try {
      // roundUp == false -> método 'round' arredonda 1.275 -> 1.27, quando deveriamos arredondar para 1.28,
      // então temos que multiplicar pela mesma potência de 10 antes de arredondar
      valor = valor * Math.pow(10, decimalPlaces);
      // The value is scaled by 10^decimalPlaces, rounded (or rounded up with ceil), then scaled
      // back, and the formatter shows exactly decimalPlaces digits: 1.231 with 2 places and
      // roundUp gives 123.1, then 124, then "1.24" or "1,24"; 2.5 with 0 places and no roundUp
      // gives "3".
      valor = (roundUp ? Math.ceil(valor) : Math.round(valor)) / Math.pow(10, decimalPlaces);

      df.applyPattern("#,##0");
      df.setMaximumFractionDigits(decimalPlaces);
      df.setMinimumFractionDigits(decimalPlaces);
      return df.format(valor);
    } catch (Exception e) {
      return String.valueOf(valor);
    }
  }

  /**
   * Default locale, at most two fraction digits and trailing zeros dropped: 12.5f gives "12.5" or
   * "12,5"; null gives "".
   */
  public static String getDescontoString(Float desconto) {
    if (desconto == null) {
      return "";
    }

    String descontoStr = "";
    NumberFormat nf = NumberFormat.getNumberInstance();
    nf.setMaximumFractionDigits(2);

    try {
      descontoStr = nf.format(desconto);
    } catch (Exception e) {
      descontoStr = desconto.toString();
    }

    if (Util.ehVazio(descontoStr)) {
      descontoStr = "";
    }

    return descontoStr;
  }

  /**
   * Not cancelable, so one of the two buttons must be used; both run callback first, and Atualizar
   * also opens the store page.
   */
  public static void atualizacaoDialog(final Context ctx, String mensagem, final ICallback callback) {
    AlertDialog.Builder alert = new AlertDialog.Builder(ctx, R.style.CustomDialog);

    alert.setMessage(mensagem)
      .setCancelable(false)
      .setPositiveButton(ctx.getResources().getString(R.string.atualizar), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          if (callback != null) {
            callback.callback(null, null);
          }
          Util.callPlayStoreUpdate(ctx);
          dialog.cancel();
        }
      })
      .setNegativeButton(ctx.getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          if (callback != null) {
            callback.callback(null, null);
          }
          dialog.cancel();
        }
      });

    AlertDialog alertDialog = alert.create();
    alertDialog.show();
  }

  public static void callPlayStoreUpdate(Context ctx) {
    final String appPackageName = ctx.getPackageName(); // getPackageName() da sua activity
    try {
      // Tries the store app's market URI and falls back to the web page when no activity handles
      // it.
      ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
    } catch (ActivityNotFoundException anfe) {
      ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
    }
  }

  public static void showNotification(final Context ctx, String msg, int notificationId, Class<?> activityClass) {
    showNotification(ctx, msg, null, notificationId, activityClass, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
  }

  public static void showNotification(final Context ctx, String msg, String channelId, int notificationId, Class<?> activityClass) {
    showNotification(ctx, msg, channelId, notificationId, activityClass, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
  }

  public static void showNotification(final Context ctx, String msg, String channelId, int notificationId, Class<?> activityClass, Uri soundUri) {
    // An empty channel id falls back to NOTIFICATION_CHANNEL_ID.
    channelId = Util.ehVazio(channelId) ? NOTIFICATION_CHANNEL_ID : channelId;

    Intent notificationIntent = new Intent(ctx, activityClass);
    notificationIntent.putExtra(INTENT_NOTIF, true);
    // The tap restarts activityClass in a fresh task with the INTENT_NOTIF extra set.
    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

    // Request code 0 with FLAG_UPDATE_CURRENT means every notification for the same activity class
    // shares one PendingIntent, and the latest call's extras win.
    PendingIntent intent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | ManagerUtil.getSafeImmutableFlag());

    int iconeId = R.drawable.ic_taxi_white_24;
    if (isTaxiExecutivo(ctx)) {
      iconeId = R.drawable.ic_carro_white_24;
    } else if (isMotoTaxi(ctx)) {
      iconeId = R.drawable.ic_moto_machine_white_24;
    }

    // Auto-cancel is off, so tapping leaves the notification in place; posting again with the same
    // notificationId replaces it.
    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx, channelId)
      .setSmallIcon(iconeId)
      .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher))
      .setContentTitle(ctx.getResources().getString(R.string.app_name))
      .setTicker(msg)
      .setContentText(msg)
      .setPriority(NotificationCompat.PRIORITY_HIGH)
      .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
      .setWhen(System.currentTimeMillis())
      .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
      .setAutoCancel(false)
      .setSound(soundUri)
      .setContentIntent(intent);

    NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.notify(notificationId, mBuilder.build());
  }

  public static void hideNotification(final Context ctx, int notificationId) {
    NotificationManager notifManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    notifManager.cancel(notificationId);
  }

  /**
   * Maps a string resource to a variant named with "carro_" or "moto_" in front for executive or
   * moto setups when such a resource exists; getResourceName gives "package:string/name" and the
   * part after '/' is the base name. Otherwise the original id is returned.
   */
  public static int getDynamicId(Context ctx, int id) {
    String identifier = ctx.getResources().getResourceName(id);
    if (identifier != null) {
      String[] parts = identifier.split("/");
      if (parts.length == 2) {
        identifier = parts[1];
        String resourcePrefix = null;
        if (Util.isTaxiExecutivo(ctx)) {
          resourcePrefix = "carro_";
        } else if (Util.isMotoTaxi(ctx)) {
          resourcePrefix = "moto_";
        }

        if (resourcePrefix != null) {
          int resId = ctx.getResources().getIdentifier(resourcePrefix + identifier, "string", ctx.getPackageName());
          if (resId != 0) {
            id = resId;
          }
        }
      }
    }
    return id;
  }

  public static void hideKeyboard(View v) {
    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
  }

  public static void showKeyboard(Context ctx) {
    InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
    // Toggles the soft keyboard, so it hides the keyboard if it is already shown.
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
  }

  public static boolean hasLocationPermission(Context ctx, boolean pedirSe) {
    // Both fine and coarse location must be granted. When pedirSe is set and ctx is a
    // MapControllerActivity a request is started, but this still returns false; the answer arrives
    // through the activity's permission result with PERMISSION_REQUEST_ACCESS_LOCATION.
    if (ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
      ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      if (pedirSe) {
        if (ctx instanceof MapControllerActivity) {
          Util.solicitarPermissaoGps((MapControllerActivity) ctx);
        }
      }
      return false;
    }
    return true;
  }

  /**
   * Each font getter loads a bundled font resource through ResourcesCompat.
   */
  public static Typeface getCustomFontSourceSansProRegular(Context ctx) {
    return ResourcesCompat.getFont(ctx, R.font.source_sans_pro);
  }

  public static Typeface getCustomFontSourceSansProSemiBold(Context ctx) {
    return ResourcesCompat.getFont(ctx, R.font.source_sans_pro_semibold);
  }

  public static Typeface getCustomFontSourceSansProBold(Context ctx) {
    return ResourcesCompat.getFont(ctx, R.font.source_sans_pro_bold);
  }

  public static Typeface getCustomFontMedium(Context ctx) {
    return ResourcesCompat.getFont(ctx, R.font.avenir_medium);
  }

  public static Typeface getCustomFontBold(Context ctx) {
    return ResourcesCompat.getFont(ctx, R.font.avenir_bold);
  }

  public static Typeface getCustomFontNextCondensedHeavy(Context ctx) {
    return ResourcesCompat.getFont(ctx, R.font.avenir_next_condensed_heavy);
  }

  public static Typeface getCustomFontNextHeavy(Context ctx) {
    return ResourcesCompat.getFont(ctx, R.font.avenir_next_heavy);
  }

  public static Typeface getCustomFontNextRegular(Context ctx) {
    return ResourcesCompat.getFont(ctx, R.font.avenir_next_regular);
  }

  public static Typeface getCustomFontNextBold(Context ctx) {
    return ResourcesCompat.getFont(ctx, R.font.avenir_next_bold);
  }

  public static Typeface getCustomFontNextDemiBold(Context ctx) {
    return ResourcesCompat.getFont(ctx, R.font.avenir_next_demi_bold);
  }

  /**
   * Inflates the layout without a parent, measures it unconstrained, lays it out at its measured
   * size and copies its drawing cache into a new bitmap. The root must be a FrameLayout, and the
   * result is null if the cache could not be built.
   */
  public static Drawable generateMarker(Context ctx, int layoutVetor) {
    LayoutInflater mInflater = LayoutInflater.from(ctx);
    FrameLayout itemMarker = (FrameLayout) mInflater.inflate(layoutVetor, null);

    Drawable drawable = null;

    if (itemMarker != null) {
      itemMarker.setDrawingCacheEnabled(true);
      itemMarker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      itemMarker.layout(0, 0, itemMarker.getMeasuredWidth(), itemMarker.getMeasuredHeight());
      itemMarker.buildDrawingCache(true);

      if (itemMarker.getDrawingCache() != null) {
        Bitmap bitmap = Bitmap.createBitmap(itemMarker.getDrawingCache());
        if (bitmap != null) {
          itemMarker.setDrawingCacheEnabled(false);
          drawable = new BitmapDrawable(bitmap);
        }
      } else {
        Log.d("CustomMapMarkers", "Item * generateMarker *** getDrawingCache is null");
      }
    }
    return drawable;
  }

  public static Drawable generateEnderecoWindowMarker(Context ctx, String endereco, Float estimativa, Integer minutos) {
    LayoutInflater mInflater = LayoutInflater.from(ctx);
    ViewGroup enderecoWindowLayout = (ViewGroup) mInflater.inflate(R.layout.endereco_window, null);

    TextView txtWindowEndereco = enderecoWindowLayout.findViewById(R.id.txtWindowEndereco);
    TextView txtWindowEstimativa = enderecoWindowLayout.findViewById(R.id.txtWindowEstimativa);
    View viewWindowBackground = enderecoWindowLayout.findViewById(R.id.viewWindowBackground);

    txtWindowEndereco.setText(endereco);
    // The estimate line appears only when both values are present and the setup allows it,
    // formatted in the default locale: 3.46 and 12 give "3.5 KM · 12 MIN", with the locale's
    // decimal separator.
    if (estimativa != null && minutos != null && ClienteSetupObj.carregar(ctx).getExibir_estimativa_corrida()) {
      txtWindowEstimativa.setVisibility(View.VISIBLE);
      viewWindowBackground.setVisibility(View.VISIBLE);
      txtWindowEstimativa.setText(String.format(Locale.getDefault(), "%.1f KM · %d MIN", estimativa, minutos));
    } else {
      txtWindowEstimativa.setVisibility(View.GONE);
      viewWindowBackground.setVisibility(View.GONE);
      ConstraintLayout constraintLayout = enderecoWindowLayout.findViewById(R.id.clWindowEndereco);

      ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) constraintLayout.getLayoutParams();
      // Without the estimate line, a larger bottom margin is applied to the window layout.
      int dimensAjustada = (int) ctx.getResources().getDimension(R.dimen.endereco_window_elevation);
      layoutParams.bottomMargin = dimensAjustada; // Margem embaixo maior para dar elevação

      constraintLayout.setLayoutParams(layoutParams);
    }

    Drawable drawable = null;

    // Rendered to a bitmap the same way as in generateMarker.
    if (enderecoWindowLayout != null) {
      enderecoWindowLayout.setDrawingCacheEnabled(true);
      enderecoWindowLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      enderecoWindowLayout.layout(0, 0, enderecoWindowLayout.getMeasuredWidth(), enderecoWindowLayout.getMeasuredHeight());
      enderecoWindowLayout.buildDrawingCache(true);

      if (enderecoWindowLayout.getDrawingCache() != null) {
        Bitmap bitmap = Bitmap.createBitmap(enderecoWindowLayout.getDrawingCache());
        if (bitmap != null) {
          enderecoWindowLayout.setDrawingCacheEnabled(false);
          drawable = new BitmapDrawable(bitmap);
        }
      } else {
        Log.d("CustomMapMarkers", "Item * generateMarker *** getDrawingCache is null");
      }
    }
    return drawable;
  }

  /**
   * Returns the resource id the attribute points to, not a color value; an attribute holding a
   * literal value gives 0. getAttributeDrawable is identical.
   */
  public static int getAttributeColor(Context ctx, int attr) {
    TypedValue typedvalueattr = new TypedValue();
    ctx.getTheme().resolveAttribute(attr, typedvalueattr, true);
    return typedvalueattr.resourceId;
  }

  public static int getAttributeDrawable(Context ctx, int attr) {
    TypedValue typedvalueattr = new TypedValue();
    ctx.getTheme().resolveAttribute(attr, typedvalueattr, true);
    return typedvalueattr.resourceId;
  }

  public static ProgressDialog getProgressDialog(Context ctx) {
    return new ProgressDialog(ctx, R.style.CustomDialog);
  }

  public static Spanned getSpannedStringFromHtml(String string) {
    if (string == null) {
      return null;
    }
    Spanned spanned;
    // From API 24 the compact HTML mode is used; older versions use the single-argument form.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      spanned = Html.fromHtml(string, Html.FROM_HTML_MODE_COMPACT);
    } else {
      spanned = Html.fromHtml(string);
    }

    return spanned;
  }

  public static String getUrlWithHttps(String url) {
    if (ehVazio(url)) {
      return url;
    }
    if (url.contains("http://")) {
      url = url.replace("http:", "https:");
    } else if (!url.contains("https://")) {
      url = "https://" + url;
    }
    return url;
  }

  public static String getFotoUrlPeloId(Context ctx, String idFoto) {
    if (idFoto == null) {
      return null;
    }

    // The base URL is joined directly to "foto?id=", so it needs its trailing slash; the device's
    // messaging token goes in as user_id.
    return String.format("%sfoto?id=%s&user_id=%s",
      Util.getURL(ctx), // URL
      idFoto, // Id da foto
      FcmConfigObj.carregar(ctx).getToken()); // User Id
  }

  /**
   * Replaces each placeholder in ARRAY_STRINGS_TO_REPLACE with the lowercase word for the setup's
   * service type, matched by array index in getSubstringSubstituida.
   */
  public static String getStringSubstituida(Context ctx, int id) {
    String strSrc = ctx.getString(id);
    for (int i = 0; i < ARRAY_STRINGS_TO_REPLACE.length; i++) {
      strSrc = strSrc.replace(ARRAY_STRINGS_TO_REPLACE[i], getSubstringSubstituida(ctx, i));
    }
    return strSrc;
  }

  private static final String[] ARRAY_STRINGS_TO_REPLACE = new String[]{"{condutor}", "{condutores}"};

  private static String getSubstringSubstituida(Context ctx, int idSubstring) {
    switch (idSubstring) {
      case 0:
        if (Util.isTaxiExecutivo(ctx)) {
          return ctx.getString(R.string.carro_condutor).toLowerCase(Locale.ROOT);
        } else if (Util.isMotoTaxi(ctx)) {
          return ctx.getString(R.string.moto_condutor).toLowerCase(Locale.ROOT);
        }
        return ctx.getString(R.string.taxi_condutor).toLowerCase(Locale.ROOT);

      case 1:
        if (Util.isTaxiExecutivo(ctx)) {
          return ctx.getString(R.string.carro_condutores).toLowerCase(Locale.ROOT);
        } else if (Util.isMotoTaxi(ctx)) {
          return ctx.getString(R.string.moto_condutores).toLowerCase(Locale.ROOT);
        }
        return ctx.getString(R.string.taxi_condutores).toLowerCase(Locale.ROOT);

      default:
        return "%1$s";
    }
  }

  /**
   * Asks for both fine and coarse location; the result comes back to the activity with request
   * code PERMISSION_REQUEST_ACCESS_LOCATION.
   */
  public static void solicitarPermissaoGps(final Activity activity) {
    String[] permissions = {
      android.Manifest.permission.ACCESS_FINE_LOCATION,
      android.Manifest.permission.ACCESS_COARSE_LOCATION,
    };
    ActivityCompat.requestPermissions(activity, permissions, Util.PERMISSION_REQUEST_ACCESS_LOCATION);
  }

  /**
   * filePath is relative to the app cache directory. Lines are joined again with '\n', so the
   * result always ends with a newline; a missing file is logged and gives "".
   */
  public static String readFromFile(String filePath, Context context) {
    String ret = "";
    try {
      File file = new File(context.getCacheDir(), filePath);
      InputStream inputStream = new FileInputStream(file);
      InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
      BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
      String receiveString = "";
      StringBuilder stringBuilder = new StringBuilder();
      while ((receiveString = bufferedReader.readLine()) != null) {
        stringBuilder.append(receiveString);
        stringBuilder.append("\n");
      }
      inputStream.close();
      ret = stringBuilder.toString();
    } catch (IOException e) {
      CrashUtil.logException(e);
    }

    return ret;
  }

  public static boolean doesFileExists(String filePath, Context context) {
    File file = new File(context.getCacheDir(), filePath);

    return file.exists();
  }

  /**
   * Overwrites the file in the cache directory using the platform default charset; errors are
   * logged, not thrown.
   */
  public static void writeToFile(String filePath, String data, Context context) {
    try {
      File file = new File(context.getCacheDir(), filePath);
      OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file));
      outputStreamWriter.write(data);
      outputStreamWriter.close();
    } catch (IOException e) {
      CrashUtil.logException(e);
    }
  }

  /**
   * Rewrites the whole file with the old content read back plus data; since readFromFile ends each
   * line with '\n', the earlier content always ends with a newline before the new data.
   */
  public static void appendToFile(String filePath, String data, Context context) {
    try {
      String oldData = readFromFile(filePath, context);
      writeToFile(filePath, oldData + data, context);
    } catch (Throwable e) {
      CrashUtil.setString("FilePath", filePath);
      CrashUtil.setString("Data", data);
      CrashUtil.logException(e);
    }
  }

  public static void deleteFile(String filePath, Context context) {
    File file = new File(context.getCacheDir(), filePath);
    if (file.exists()) {
      file.delete();
    }
  }

  /**
   * Appends to "TXM_log_corrida_<id>.txt" in the cached directory; a context is needed only until
   * cacheDir has been set once.
   */
  public static void criarLogCorrida(Context context, String idSolicitacao, String log) {
    if (cacheDir == null) { // Garantir que a pasta está definida.
      if (context == null) {
        return;
      }
      cacheDir = context.getCacheDir();
    }

    File file = new File(cacheDir, "TXM_log_corrida_" + idSolicitacao + ".txt");
    try {
      FileOutputStream fileOutputStream = new FileOutputStream(file, true); // Append true
      PrintStream ps = new PrintStream(fileOutputStream);
      ps.print(log);
      fileOutputStream.close();
    } catch (Throwable e) {
      CrashUtil.logException(e);
    }
  }

  /**
   * Keeps at most the five most recently modified cache files whose names contain identificador
   * and deletes the rest.
   */
  public static void limparLogsAntigos(Context context, String identificador) {
    File[] allFiles = context.getCacheDir().listFiles();
    List<File> targetFiles = new ArrayList<>();

    if (allFiles != null) {
      for (File file : allFiles) {
        if (file.getName().contains(identificador)) {
          targetFiles.add(file);
        }
      }
    }

    // Garantir que no máximo 5 arquivos de log se mantenham.
    File[] files = targetFiles.toArray(new File[targetFiles.size()]);
    // The comparator returns 1 when f1 is older or equal, which sorts newest first, so every index
    // from 5 on is one of the oldest files.
    if (files.length > 5) {
      Arrays.sort(files,
        new Comparator<File>() {
          public int compare(File f1, File f2) {
            if (f1 == null) {
              return -1;
            }
            if (f2 == null) {
              return 1;
            }
            return f1.lastModified() <= f2.lastModified() ? 1 : -1;
          }
        }
      );

      for (int i = 5; i < files.length; i++) {
        File file = files[i];
        file.delete();
      }
    }
  }

}
