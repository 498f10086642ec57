package net.evretro.pandapaint.net.param;

/**
 * QueryParam or FieldParam
 */
public interface IQueryFieldParam extends IParam {
	/**
	 * Return query param
	 *
	 * @return queryParam
	 */
	IQueryParam getQueryParam();

	/**
	 * Return field param
	 *
	 * @return fieldParam
	 */
	IFieldParam getFieldParam();

	void setQueryParam(IQueryParam param);

	void setFieldParam(IFieldParam param);

	interface IQueryParam {

	}

	interface IFieldParam {

	}

}
