/*
 * Lets a passenger choose a profile photo with the camera or the gallery picker, shrinks it, and
 * checks with ML Kit face detection that it shows a face. Every input path stores the picture in
 * bmFotoPassageiro and then calls configurarStatusTela, which sets the add/change icon and label
 * and which buttons are shown or enabled. Those paths are adicionarFotoFromUri for a camera file
 * or picker URI, adicionarFotoFromDrawable for a cached drawable, and adicionarFotoFromUrl for a
 * Glide download. Continue stays disabled while detection runs and is enabled by its callback.
 * When Continue is pressed outside the signed-in flow, the bitmap goes back to the caller through
 * BitmapDrawableCache; in the signed-in flow it is uploaded by EnviarFotoPassageiroService. The
 * camera target file path and the solicitouAcessoCamera flag tie the permission request, the
 * camera launch and the result callback together.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.EnviarFotoPassageiroObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.servico.EnviarFotoPassageiroService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.IBasicCallback;
import br.com.zalmetro.passenger.drivermachine.util.ImageUtil;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.ModalBottomSheet;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AdicionarFotoPassageiroActivity extends BaseFragmentActivity {

    /**
     * Limit passed to ImageUtil.redimensionarImagemEComprimir for every photo that is resized,
     * whether it came from the camera, the gallery or a drawable.
     */
    private static final int TAM_MAX_MENOR_LADO = 1080;
    private static final int TAM_MAX_CARD_DP = 200;
    /**
     * Current photo URL. It is read only when FLUXO_LOGADO is true and FOTO_JA_INFORMADA_CADASTRO
     * is false.
     */
    public static final String EXTRA_URL_FOTO = "EXTRA_URL_FOTO";
    /**
     * When true, the screen starts from the drawable cached under DRAWABLE_FOTO_ESCOLHIDA rather
     * than from a URL.
     */
    public static final String FOTO_JA_INFORMADA_CADASTRO = "FOTO_JA_INFORMADA_CADASTRO";
    /**
     * Cache key under which the chosen photo is handed back to the caller outside the signed-in
     * flow. Both outcomes of an upload delete it.
     */
    public static final String DRAWABLE_FOTO_ESCOLHIDA = "DRAWABLE_FOTO_ESCOLHIDA";
    /**
     * Upload mode: Continue is relabelled Save and sends the photo to the server instead of
     * caching it for the caller.
     */
    public static final String FLUXO_LOGADO = "FLUXO_LOGADO";
    /**
     * Signed-in flow only: on upload failure, true shows a modal and keeps the screen open, false
     * finishes with RESULT_OK.
     */
    public static final String EXIBIR_ERRO_TELA = "EXIBIR_ERRO_TELA";
    private TextView txtAdicionarFoto;
    private ImageView imgAdicionarFoto;
    private TextView txtTitulo;
    private Button btnContinuar;
    private Button btnContinuarSemFoto;
    private LinearLayout layAdicionarFoto;
    private ImageView imgFotoPassageiro;
    private LinearLayout layErroImagem;
    private TextView txtErroImagem;
    /**
     * Set to true by abrirCamera just before requesting permission and to false by abrirGaleria.
     * onRequestPermissionsResult uses it to pick which action to resume and whether to show the
     * settings prompt on denial.
     */
    private boolean solicitouAcessoCamera;
    /**
     * File the camera app writes into through the FileProvider URI. It is saved in
     * onSaveInstanceState and restored in onCreate, so the camera result still finds it after the
     * activity is recreated.
     */
    private File photoFile;
    /**
     * Reset to false on each new camera or gallery result and set by the face-detection callbacks.
     * A detector failure counts as validated.
     */
    private boolean fotoValidada;
    private FaceDetector faceDetector;
    /**
     * Current photo; the Continue/Save click caches or uploads this bitmap.
     */
    private Bitmap bmFotoPassageiro;
    private BitmapDrawableCache drawableCache;
    private boolean fluxoLogado;
    private boolean fluxoSolicitacao;
    private boolean exibirErroTela;
    private EnviarFotoPassageiroService enviarFotoService;
    private ClienteSetupObj cliObj;
    private CardView cardFotoPerfil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored first, because the camera result callback reads photoFile and may fire on an
        // activity recreated while the camera app was in front.
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            photoFile = new File(savedInstanceState.getString("photoFile"));
        }
        setContentView(R.layout.adicionar_foto_perfil);
        ManagerUtil.setStatusBarTransparente(this, false);
        layAdicionarFoto = findViewById(R.id.layAdicionarFoto);
        btnContinuar = findViewById(R.id.btnContinuar);
        btnContinuarSemFoto = findViewById(R.id.btnContinuarSemFoto);
        txtTitulo = findViewById(R.id.layModalTitle);
        imgFotoPassageiro = findViewById(R.id.imgFotoPassageiro);
        layErroImagem = findViewById(R.id.layErroImagem);
        txtErroImagem = findViewById(R.id.txtErroImagem);
        txtAdicionarFoto = findViewById(R.id.txtAdicionarFoto);
        imgAdicionarFoto = findViewById(R.id.imgAdicionarFoto);
        cardFotoPerfil = findViewById(R.id.cardFotoPerfil);
        // The card's size is only known after the first layout pass. The listener removes itself
        // on its first call, so the card is resized once.
        cardFotoPerfil.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cardFotoPerfil.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                corrigirTamanhoLayoutImagem(cardFotoPerfil, imgFotoPassageiro);
            }
        });
        cliObj = ClienteSetupObj.carregar(this);
        drawableCache = BitmapDrawableCache.getInstance(this);
        StyleUtil.corrigirContrasteTextoButton(this, btnContinuar);
        // Signed-in flow uploads the photo. Otherwise the bitmap is wrapped in a drawable, stored
        // under DRAWABLE_FOTO_ESCOLHIDA for the caller to read, and the screen returns RESULT_OK
        // with an empty intent.
        btnContinuar.setOnClickListener(v -> {
            if (fluxoLogado) {
                //Salvar foto na API
                chamarServicoFoto(bmFotoPassageiro);
            } else {
                BitmapDrawable dr = new BitmapDrawable(getResources(), bmFotoPassageiro);
                drawableCache.salvarDrawable(DRAWABLE_FOTO_ESCOLHIDA, dr);
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
        // Returns the same RESULT_OK as Continue, but this click stores nothing in the cache.
        btnContinuarSemFoto.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent());
            finish();
        });
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> {
            onBackPressed();
        });
        txtTitulo.setText(R.string.fotoDePerfil);

        // Opens a bottom sheet with take photo, choose from gallery and cancel. Cancel has no
        // callback, so it only dismisses the sheet.
        layAdicionarFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModalBottomSheet.show(AdicionarFotoPassageiroActivity.this, null, null, null, 0, 0, 0,
                        getString(R.string.tirarFoto), new IBasicCallback() {
                            @Override
                            public void callback() {
                                abrirCamera();
                            }
                        }, getString(R.string.selecionarDaGaleria), new IBasicCallback() {
                            @Override
                            public void callback() {
                                abrirGaleria();
                            }
                        }, getString(R.string.cancelar), null, true, null);
            }
        });

        // Accurate mode without classification. A minimum face size of 0.3 means faces narrower
        // than 30% of the image width are not reported, so a small face in a wide shot fails
        // validation.
        FaceDetectorOptions options = new FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                .setMinFaceSize(0.3f)
                .build();

        faceDetector = FaceDetection.getClient(options);

        // These flags must be read before the initial configurarStatusTela calls below, which
        // branch on fluxoLogado.
        fluxoLogado = getIntent().getBooleanExtra(FLUXO_LOGADO, false);
        exibirErroTela = getIntent().getBooleanExtra(EXIBIR_ERRO_TELA, false);

        // Starting states: cached drawable present shows it with Continue enabled and no face
        // check; flag set but cache empty shows the empty state; signed-in with a URL loads that
        // photo with Continue disabled; anything else shows the empty state.
        if (getIntent().getBooleanExtra(FOTO_JA_INFORMADA_CADASTRO, false)) {
            BitmapDrawable bitmapDrawable = drawableCache.getDrawable(DRAWABLE_FOTO_ESCOLHIDA);
            if (bitmapDrawable != null) {
                adicionarFotoFromDrawable(bitmapDrawable, false);
                configurarStatusTela(true, true);
            } else {
                configurarStatusTela(false, false);
            }
        } else {
            String urlFoto = null;
            // The assignment inside the condition leaves urlFoto null outside the signed-in flow,
            // so the call below reports no photo. When the URL goes to Glide, this shows the photo
            // state before the download finishes.
            if (fluxoLogado && (urlFoto = getIntent().getStringExtra(EXTRA_URL_FOTO)) != null) {
                adicionarFotoFromUrl(urlFoto);
            }
            configurarStatusTela(urlFoto != null, false);
        }
    }

    /**
     * Builds the request with the FCM token as user id and the JPEG bytes of the bitmap. The
     * service result is posted through handler before any view or cache work and before finishing.
     */
    private void chamarServicoFoto(Bitmap bmFotoPassageiro) {
        enviarFotoService = new EnviarFotoPassageiroService(this, new ICallback() {
            @Override
            public void callback(String erro, Serializable obj) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On success the new URL is stored in the client setup, the removed flag
                        // is cleared and the setup is saved. The bitmap is then cached under the
                        // MD5 of the new URL, the key adicionarFotoFromUrl looks up first, so
                        // reopening the screen shows it without a download.
                        if (obj != null && ((EnviarFotoPassageiroObj) obj).isSuccess()) {
                            cliObj.setUrlFotoPassageiro(((EnviarFotoPassageiroObj) obj).getResponse().getFotoPassageiroUrl());
                            cliObj.setFotoRemovida(false);
                            cliObj.salvar(AdicionarFotoPassageiroActivity.this);
                            drawableCache.apagarDrawable(DRAWABLE_FOTO_ESCOLHIDA);
                            String keyUrl = Util.md5(cliObj.getUrlFotoPassageiro());
                            BitmapDrawableCache.getInstance(AdicionarFotoPassageiroActivity.this).salvarDrawable(keyUrl,
                                    new BitmapDrawable(getResources(), bmFotoPassageiro));
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // On failure the temporary cache entry is also removed. With
                            // exibirErroTela, a modal shows the server error, or the generic
                            // internet message when erro is empty, and the screen stays open.
                            // Otherwise it finishes with RESULT_OK and the stored URL is left
                            // unchanged.
                            drawableCache.apagarDrawable(DRAWABLE_FOTO_ESCOLHIDA);
                            if (exibirErroTela) {
                                String errMsg = !Util.ehVazio(erro) ? erro : getString(R.string.internetNOK);
                                ModalBottomSheet.show(AdicionarFotoPassageiroActivity.this,
                                        getString(R.string.suaFotoNaoFoiSalva), errMsg, true, null);
                            } else {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }
                });
            }
        });
        EnviarFotoPassageiroObj enviarFotoPassageiroObj = new EnviarFotoPassageiroObj();
        // The user id field is filled with the token loaded from FcmConfigObj.
        enviarFotoPassageiroObj.setUserId(FcmConfigObj.carregar(this).getToken());
        enviarFotoPassageiroObj.setFotoPassageiro(ImageUtil.getJpegBytes(bmFotoPassageiro));
        enviarFotoService.enviar(enviarFotoPassageiroObj);
    }

    /**
     * Makes the photo card square and round. Example with a 200 px limit: 300x250 gives 200x200
     * with radius 100; 180x150 gives 180x180 with radius 90; 150x150 leaves layout params
     * untouched and sets radius 75 from the measured width.
     */
    private void corrigirTamanhoLayoutImagem(CardView cardFotoPerfil, ImageView imgFotoPassageiro) {
        int measuredWidth = imgFotoPassageiro.getWidth();
        int measuredHeight = imgFotoPassageiro.getHeight();
        float radius = measuredWidth / 2;
        // getDimension converts the dimension resource to pixels, so it is compared against
        // measured pixel sizes.
        float tamMaxCardDp = getResources().getDimension(R.dimen.tam_max_card_foto);
        boolean alterar = measuredWidth > tamMaxCardDp
                || measuredHeight > tamMaxCardDp;
        int hAndW = 0;
        if (alterar) {
            hAndW = Math.round(tamMaxCardDp);
            radius = (int) (hAndW / 2d);
        } else if (measuredWidth != measuredHeight) {
            hAndW = Math.max(measuredWidth, measuredHeight);
            radius = (int) (hAndW / 2d);
        }
        if (hAndW != 0) {
            ViewGroup.LayoutParams params = cardFotoPerfil.getLayoutParams();
            params.width = hAndW;
            params.height = hAndW;
            cardFotoPerfil.setLayoutParams(params);
        }
        cardFotoPerfil.setRadius(radius);
    }

    /**
     * temFoto chooses the change or add icon and label; permitirAvancar sets whether Continue is
     * enabled. Signed-in shows Continue as Save. A required photo outside the signed-in flow
     * changes no visibility here. Otherwise Continue and Continue-without-photo swap depending on
     * whether there is a photo.
     */
    private void configurarStatusTela(boolean temFoto, boolean permitirAvancar) {
        if (temFoto) {
            imgAdicionarFoto.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_trocar_chumbo));
            txtAdicionarFoto.setText(R.string.trocarFoto);
        } else {
            imgAdicionarFoto.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_adicionar_chumbo));
            txtAdicionarFoto.setText(R.string.adicionarFoto);
        }

        btnContinuar.setEnabled(permitirAvancar);
        if (cliObj.isExigirFotoCliente() || fluxoLogado) {
            if (fluxoLogado) {
                btnContinuar.setVisibility(View.VISIBLE);
                btnContinuar.setText(R.string.salvar);
            }
        } else {
            if (temFoto) {
                btnContinuar.setVisibility(View.VISIBLE);
                btnContinuarSemFoto.setVisibility(View.GONE);
            } else {
                btnContinuar.setVisibility(View.GONE);
                btnContinuarSemFoto.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Tries the cache first under the MD5 of the URL, the key written after a successful upload. A
     * hit sets the bitmap at once and leaves the status to the caller. A miss starts an
     * asynchronous Glide load: when it is ready, the photo is shown with Continue disabled; when
     * it is cleared, the screen returns to the empty state.
     */
    private void adicionarFotoFromUrl(String urlFoto) {
        String keyUrl = Util.md5(urlFoto);
        BitmapDrawable drawableUrlFoto = drawableCache.getDrawable(keyUrl);
        if (drawableUrlFoto != null) {
            imgFotoPassageiro.setImageDrawable(drawableUrlFoto);
            bmFotoPassageiro = ImageUtil.getBitmapFromDrawable(drawableUrlFoto);
        } else {
            Glide.with(AdicionarFotoPassageiroActivity.this)
                    .asDrawable()
                    .load(urlFoto)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            imgFotoPassageiro.setImageDrawable(resource);
                            bmFotoPassageiro = ImageUtil.getBitmapFromDrawable(resource);
                            configurarStatusTela(true, false);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            configurarStatusTela(false, false);
                        }
                    });
        }
    }

    /**
     * onCreate calls this with redimensionarESalvar false, which just shows the drawable and
     * enables Continue. With true, the bitmap is resized and sent to face detection, and Continue
     * stays disabled until the detector answers. After a caught exception, execution continues to
     * the final two lines.
     */
    private void adicionarFotoFromDrawable(Drawable drawable, boolean redimensionarESalvar) {
        bmFotoPassageiro = ImageUtil.getBitmapFromDrawable(drawable);
        if (redimensionarESalvar) {
            try {
                bmFotoPassageiro = ImageUtil.redimensionarImagemEComprimir(bmFotoPassageiro, TAM_MAX_MENOR_LADO);
                if (bmFotoPassageiro == null) {
                    CrashUtil.logException(new Exception("Erro ao redimensionar imagem - bitmap nulo (from drawable)"));
                    txtErroImagem.setText(R.string.erroAoCarregarImagem);
                    layErroImagem.setVisibility(View.VISIBLE);
                    configurarStatusTela(bmFotoPassageiro != null, false);
                    return;
                } else {
                    imgFotoPassageiro.setImageBitmap(bmFotoPassageiro);
                    chamarReconhecimentoFacial(bmFotoPassageiro);
                }
            } catch (Exception e) {
                CrashUtil.log("Erro ao redimensionar imagem e setar na ImageView");
                CrashUtil.logException(e);
                txtErroImagem.setText(R.string.erroAoCarregarImagem);
                layErroImagem.setVisibility(View.VISIBLE);
                configurarStatusTela(bmFotoPassageiro != null, false);
            }
        } else {
            imgFotoPassageiro.setImageDrawable(drawable);
        }
        // Continue is enabled here only when no resize and detection were started, because
        // otherwise the detection callback decides.
        imgAdicionarFoto.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_trocar_chumbo));
        configurarStatusTela(true, !redimensionarESalvar);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Without this path, a recreated activity would have a null photoFile and would report the
     * camera result as missing.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getAbsolutePath());
        }
    }

    /**
     * Decodes a sampled bitmap sized against the card's current width and height; the card has
     * been laid out by the time a picker or camera result arrives. A null decode shows the load
     * error. With redimensionar, the bitmap is resized, shown and sent to face detection; without
     * it, the view loads the URI directly.
     */
    private void adicionarFotoFromUri(Uri uri, boolean redimensionar) {
        bmFotoPassageiro = ImageUtil.decodeSampledBitmapFromResourceMemOpt(this, uri, cardFotoPerfil.getWidth(), cardFotoPerfil.getHeight());
        if (bmFotoPassageiro == null) {
            txtErroImagem.setText(R.string.erroAoCarregarImagem);
            layErroImagem.setVisibility(View.VISIBLE);
            configurarStatusTela(bmFotoPassageiro != null, false);
        } else {
            if (redimensionar) {
                try {
                    bmFotoPassageiro = ImageUtil.redimensionarImagemEComprimir(bmFotoPassageiro, TAM_MAX_MENOR_LADO);
                    if (bmFotoPassageiro == null) {
                        CrashUtil.log("Uri: " + uri.toString());
                        CrashUtil.logException(new Exception("Erro ao redimensionar imagem - bitmap nulo"));
                        txtErroImagem.setText(R.string.erroAoCarregarImagem);
                        layErroImagem.setVisibility(View.VISIBLE);
                        configurarStatusTela(bmFotoPassageiro != null, false);
                        return;
                    } else {
                        imgFotoPassageiro.setImageBitmap(bmFotoPassageiro);
                        chamarReconhecimentoFacial(bmFotoPassageiro);
                    }
                } catch (Exception e) {
                    CrashUtil.log("Erro ao redimensionar imagem e setar na ImageView");
                    CrashUtil.log("Uri: " + uri.toString());
                    CrashUtil.logException(e);
                    txtErroImagem.setText(R.string.erroAoCarregarImagem);
                    layErroImagem.setVisibility(View.VISIBLE);
                    configurarStatusTela(bmFotoPassageiro != null, false);
                }
            } else {
                imgFotoPassageiro.setImageURI(uri);
            }
            // The error panel is hidden here, but the face-detection callback may show it again
            // with the face-not-identified message.
            layErroImagem.setVisibility(View.GONE);
            configurarStatusTela(true, !redimensionar);
        }
    }

    /**
     * Any denied grant stops the handling. The open-settings prompt appears only when the request
     * came from the camera. When every result is granted, or the array is empty, the camera or the
     * gallery is relaunched according to solicitouAcessoCamera.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ManagerUtil.PERMISSION_REQUEST_CAMERA) {
            if (grantResults.length > 0) {
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        if (solicitouAcessoCamera) {
                            ModalBottomSheet.show(AdicionarFotoPassageiroActivity.this, getString(R.string.permitirAcessoACamera),
                                    getString(R.string.necessarioPermitirAcessoCamera), 0, 0, getString(R.string.abrirPermissoes), new IBasicCallback() {
                                        @Override
                                        public void callback() {
                                            ManagerUtil.abrirDetalhesApp(AdicionarFotoPassageiroActivity.this);
                                        }
                                    }, getString(R.string.cancelar), null);
                        }
                        return;
                    }
                }
            }
            if (solicitouAcessoCamera) {
                abrirCamera();
            } else {
                abrirGaleria();
            }
        }
    }

    /**
     * The bitmap is passed with rotation 0. Success with at least one face hides the error and
     * enables Continue. With no face, the message is set and Continue stays disabled while the
     * photo stays shown. A detector failure is logged and treated as validated, so it does not
     * block the user.
     */
    private void chamarReconhecimentoFacial(Bitmap bmFotoPassageiro) {
        faceDetector.process(bmFotoPassageiro, 0)
                .addOnSuccessListener(
                        new OnSuccessListener<List<Face>>() {
                            @Override
                            public void onSuccess(List<Face> faces) {
                                fotoValidada = faces.size() > 0;
                                if (!fotoValidada) {
                                    txtErroImagem.setText(R.string.rostoNaoIdentificado);
                                }
                                layErroImagem.setVisibility(fotoValidada ? View.GONE : View.VISIBLE);
                                configurarStatusTela(true, fotoValidada);
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                CrashUtil.logException(new Exception("Erro ao chamar reconhecimento facial"));
                                fotoValidada = true;
                                configurarStatusTela(true, true);
                            }
                        });
    }

    /**
     * Clearing the flag makes a later permission result resume the gallery. The Android photo
     * picker contract is launched for images only. A failed launch is logged and reported with a
     * toast.
     */
    private void abrirGaleria() {
        solicitouAcessoCamera = false;
        Intent galleryIntent = new Intent(Intent.ACTION_PICK).setType("image/*");
        try {
            galleryActivityResultLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        } catch (Exception e) {
            CrashUtil.log("Usuário não possui app de galeria");
            CrashUtil.logException(e);
            Toast.makeText(this, getString(R.string.naoPossuiGaleria), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registered as a field initializer so registration happens before the activity starts, as
     * registerForActivityResult requires. A cancelled capture only resets fotoValidada. A
     * successful capture needs the file to exist, because the camera app wrote into it through
     * EXTRA_OUTPUT.
     */
    private final ActivityResultLauncher<Intent> cameraActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                fotoValidada = false;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (photoFile != null && photoFile.exists()) {
                        adicionarFotoFromUri(Uri.fromFile(photoFile), true);
                        // Runs after the load so Continue stays disabled until the asynchronous
                        // face-detection callback enables it.
                        configurarStatusTela(true, false);
                    } else {
                        CrashUtil.log("Uri: " + (photoFile != null ? Uri.fromFile(photoFile).toString() : null));
                        CrashUtil.logException(new Exception("Erro ao tirar foto - arquivo nulo ou inexistente"));
                        txtErroImagem.setText(R.string.erroAoCarregarImagem);
                        layErroImagem.setVisibility(View.VISIBLE);
                        configurarStatusTela(bmFotoPassageiro != null, false);
                    }
                }
            });

    /**
     * A null URI means the picker was closed without a choice, so nothing changes.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> galleryActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
        if (uri != null) {
            fotoValidada = false;
            adicionarFotoFromUri(uri, true);
            configurarStatusTela(true, false);
        }
    });

    /**
     * Without permission, the flag is set and permission is requested; onRequestPermissionsResult
     * calls back into this method. With permission and a camera present, a fresh file is created
     * and exposed through the app's FileProvider authority, which must match the declared
     * provider. It is then passed as EXTRA_OUTPUT, so the full-size image is written there.
     * photoFile is cleared first so a failed file creation does not leave the previous file in
     * place.
     */
    private void abrirCamera() {
        if (!ManagerUtil.hasCameraPermissions(this)) {
            solicitouAcessoCamera = true;
            ManagerUtil.requestCameraPermission(this);
        } else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                photoFile = null;
                try {
                    photoFile = createImageFile();
                    Uri photoURI = FileProvider.getUriForFile(this,
                            "br.com.zalmetro.passenger.drivermachine.provider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    cameraActivityResultLauncher.launch(takePictureIntent);
                } catch (IOException e) {
                    CrashUtil.log("Erro ao criar arquivo de imagem e abrir câmera");
                    CrashUtil.log("PhotoFile: " + photoFile);
                    CrashUtil.logException(e);
                    txtErroImagem.setText(R.string.erroAoCarregarImagem);
                    layErroImagem.setVisibility(View.VISIBLE);
                    configurarStatusTela(bmFotoPassageiro != null, false);
                }
            } else {
                Toast.makeText(this, getString(R.string.naoPossuiCamera), Toast.LENGTH_SHORT).show();
                CrashUtil.logException(new Exception("Não foi possível abrir a câmera"));
            }
        }
    }

    /**
     * The name is JPEG_ plus a timestamp. File.createTempFile adds random characters, so two
     * captures in the same second still get different files. The app-specific external pictures
     * directory needs no storage permission.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }
}
