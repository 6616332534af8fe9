/*
 * Maps layout resource ids to binding classes for six layouts. getDataBinder turns the resource id
 * into a local constant through INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's tag against the
 * expected tag string and builds the matching binding. getLayoutId goes the other way, from tag to
 * resource id. convertBrIdToString names the binding variable ids, and collectDependencies adds
 * the base adapters mapper alongside this one.
 */
package br.com.zalmetro.passenger.drivermachine;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import br.com.zalmetro.passenger.drivermachine.databinding.ActivityDeletarContaBindingImpl;
import br.com.zalmetro.passenger.drivermachine.databinding.ActivityDeletarContaRespostaBindingImpl;
import br.com.zalmetro.passenger.drivermachine.databinding.AlterarPercursoActivityBindingImpl;
import br.com.zalmetro.passenger.drivermachine.databinding.AlterarPercursoEnderecoRowBindingImpl;
import br.com.zalmetro.passenger.drivermachine.databinding.DetalhesCorridaEnderecoRowBindingImpl;
import br.com.zalmetro.passenger.drivermachine.databinding.DetalhesCorridaFragmentBindingImpl;
import java.lang.IllegalArgumentException;
import java.lang.Integer;
import java.lang.Object;
import java.lang.Override;
import java.lang.RuntimeException;
import java.lang.String;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * All local ids are positive. SparseIntArray.get returns 0 for a layout missing from the table,
   * and the > 0 checks read that as not handled here.
   */
  private static final int LAYOUT_ACTIVITYDELETARCONTA = 1;

  private static final int LAYOUT_ACTIVITYDELETARCONTARESPOSTA = 2;

  private static final int LAYOUT_ALTERARPERCURSOACTIVITY = 3;

  private static final int LAYOUT_ALTERARPERCURSOENDERECOROW = 4;

  private static final int LAYOUT_DETALHESCORRIDAENDERECOROW = 5;

  private static final int LAYOUT_DETALHESCORRIDAFRAGMENT = 6;

  /**
   * Initial capacity of 6, one slot for each layout put in the static block below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.zalmetro.passenger.drivermachine.R.layout.activity_deletar_conta, LAYOUT_ACTIVITYDELETARCONTA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.zalmetro.passenger.drivermachine.R.layout.activity_deletar_conta_resposta, LAYOUT_ACTIVITYDELETARCONTARESPOSTA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.zalmetro.passenger.drivermachine.R.layout.alterar_percurso_activity, LAYOUT_ALTERARPERCURSOACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.zalmetro.passenger.drivermachine.R.layout.alterar_percurso_endereco_row, LAYOUT_ALTERARPERCURSOENDERECOROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.zalmetro.passenger.drivermachine.R.layout.detalhes_corrida_endereco_row, LAYOUT_DETALHESCORRIDAENDERECOROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.zalmetro.passenger.drivermachine.R.layout.detalhes_corrida_fragment, LAYOUT_DETALHESCORRIDAFRAGMENT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.alterar_percurso_activity looks up to 3, while any layout not in the
    // table yields 0 and the method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A root view of a known layout without a tag is an error, not a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag string, so a view inflated from a different layout than
      // the id claims is rejected.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYDELETARCONTA: {
          // The tag must match this exact string; any other tag throws IllegalArgumentException
          // naming the layout and the received tag instead of building a binding.
          if ("layout/activity_deletar_conta_0".equals(tag)) {
            return new ActivityDeletarContaBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_deletar_conta is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDELETARCONTARESPOSTA: {
          if ("layout/activity_deletar_conta_resposta_0".equals(tag)) {
            return new ActivityDeletarContaRespostaBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_deletar_conta_resposta is invalid. Received: " + tag);
        }
        case  LAYOUT_ALTERARPERCURSOACTIVITY: {
          if ("layout/alterar_percurso_activity_0".equals(tag)) {
            return new AlterarPercursoActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for alterar_percurso_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_ALTERARPERCURSOENDERECOROW: {
          if ("layout/alterar_percurso_endereco_row_0".equals(tag)) {
            return new AlterarPercursoEnderecoRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for alterar_percurso_endereco_row is invalid. Received: " + tag);
        }
        case  LAYOUT_DETALHESCORRIDAENDERECOROW: {
          if ("layout/detalhes_corrida_endereco_row_0".equals(tag)) {
            return new DetalhesCorridaEnderecoRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for detalhes_corrida_endereco_row is invalid. Received: " + tag);
        }
        case  LAYOUT_DETALHESCORRIDAFRAGMENT: {
          if ("layout/detalhes_corrida_fragment_0".equals(tag)) {
            return new DetalhesCorridaFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for detalhes_corrida_fragment is invalid. Received: " + tag);
        }
      }
    }
    // Reached when the layout id is not one of the six in the table.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty input returns null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No case is listed, so even a known layout with a tagged first view ends with null from
      // this method.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same value returned for an unknown tag.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for an id not present in InnerBrLookup.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Variable ids 0, 1 and 2 map to the names _all, model and viewmodel; convertBrIdToString
     * reads from here.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "model");
      sKeys.put(2, "viewmodel");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The reverse of the tag check in getDataBinder: each expected tag string maps to its layout
     * resource id, and getLayoutId reads from here.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/activity_deletar_conta_0", br.com.zalmetro.passenger.drivermachine.R.layout.activity_deletar_conta);
      sKeys.put("layout/activity_deletar_conta_resposta_0", br.com.zalmetro.passenger.drivermachine.R.layout.activity_deletar_conta_resposta);
      sKeys.put("layout/alterar_percurso_activity_0", br.com.zalmetro.passenger.drivermachine.R.layout.alterar_percurso_activity);
      sKeys.put("layout/alterar_percurso_endereco_row_0", br.com.zalmetro.passenger.drivermachine.R.layout.alterar_percurso_endereco_row);
      sKeys.put("layout/detalhes_corrida_endereco_row_0", br.com.zalmetro.passenger.drivermachine.R.layout.detalhes_corrida_endereco_row);
      sKeys.put("layout/detalhes_corrida_fragment_0", br.com.zalmetro.passenger.drivermachine.R.layout.detalhes_corrida_fragment);
    }
  }
}
