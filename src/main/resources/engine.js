var valtenixContextRunDebugStatement = function (statement) {
	return (0, eval)(statement);
};
