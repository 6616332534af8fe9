/*
 * Registers the generated binding mapper of the app package with the merged mapper.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new br.com.zalmetro.passenger.drivermachine.DataBinderMapperImpl());
  }
}
