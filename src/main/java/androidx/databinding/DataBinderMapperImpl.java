package androidx.databinding;

/**
 * The mapper DataBindingUtil creates when it loads: the app's mapper, which brings in the mappers
 * it depends on (the data binding adapters' and the chat SDK's).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new de.solrivel.solrivel.DataBinderMapperImpl());
  }
}
